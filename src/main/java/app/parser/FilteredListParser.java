/*
 * Parses an array of feed items, keeping only those whose isValid() is true, in their original
 * order.
 */
package app.parser;

import data.model.FeedItem;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FilteredListParser extends ResponseParser<List<FeedItem>> {
  @Override List<FeedItem> parse(String body, Response response) throws Exception {
    JSONArray JArray = new JSONArray(body);
    List<FeedItem> items = new ArrayList<>();
    for (int i = 0; i < JArray.length(); i++) {
      // getJSONObject throws if an element is not an object, which fails the whole response.
      FeedItem item = FeedItem.fromJson(JArray.getJSONObject(i));
      if (item.isValid()) items.add(item);
    }
    return items;
  }
}
