/*
 * Builds a pair of ad units from the "whats_new" and "lists" objects, passing false and true
 * respectively as the second argument.
 */
package app.parser;

import data.model.AdUnit;
import data.model.AdUnitPair;

import okhttp3.Response;

import org.json.JSONObject;

public class HomeParser extends ResponseParser<AdUnitPair> {
  @Override AdUnitPair parse(String body, Response response) throws Exception {
    AdUnitPair pair = new AdUnitPair();
    JSONObject json = new JSONObject(body);
    pair.setPrimaryUnit(AdUnit.fromJson(json.optJSONObject("whats_new"), false));
    pair.setSecondaryUnit(AdUnit.fromJson(json.optJSONObject("lists"), true));
    return pair;
  }
}
