/*
 * Parses a JSON array into notification items, keeping every element in order.
 */
package app.parser;

import data.model.NotificationItem;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListParser extends ResponseParser<List<NotificationItem>> {
  @Override List<NotificationItem> parse(String body, Response response) throws Exception {
    JSONArray json = new JSONArray(body);
    List<NotificationItem> notificationItems = new ArrayList<>();
    for (int i = 0; i < json.length(); i++) {
      // A non-object element makes the cast throw, so onResponse reports failure with a null
      // result.
      notificationItems.add(NotificationItem.fromJson((JSONObject) json.get(i)));
    }
    return notificationItems;
  }
}
