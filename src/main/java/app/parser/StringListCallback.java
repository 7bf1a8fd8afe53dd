/*
 * A parser that turns a response body holding a JSON array into a list of its elements as strings.
 */
package app.parser;

import okhttp3.Response;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Parses a JSON array of strings, such as the names of the favorite lists, keeping their order.
 */
public class StringListCallback extends ResponseParser<ArrayList<String>> {
  @Override ArrayList<String> parse(String body, Response response) throws Exception {
    // A body that is not a JSON array throws JSONException, which passes out to ResponseParser.
    JSONArray json = new JSONArray(body);
    ArrayList<String> strings = new ArrayList<>();
    for (int i = 0; i < json.length(); i++) {
      strings.add(json.getString(i));
    }
    return strings;
  }
}
