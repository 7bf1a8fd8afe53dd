/*
 * Parses a JSON array into user profiles, keeping every element in order.
 */
package app.parser;

import data.model.UserProfile;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemListParser extends ResponseParser<List<UserProfile>> {
  @Override List<UserProfile> parse(String body, Response response) throws Exception {
    List<UserProfile> userProfiles = new ArrayList<>();
    JSONArray JArray = new JSONArray(body);
    for (int i = 0; i < JArray.length(); i++) {
      // The cast throws if an element is not an object, and onResponse then reports the whole
      // response as a failure.
      userProfiles.add(UserProfile.fromJson((JSONObject) JArray.get(i)));
    }
    return userProfiles;
  }
}
