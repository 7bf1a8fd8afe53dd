/*
 * Collects the play, pause, stop and checkpoint URLs under "beacons"; absent keys are simply left
 * out of the map.
 */
package app.parser;

import okhttp3.Response;

import java.util.HashMap;

import org.json.JSONObject;

public class BeaconParser extends ResponseParser<HashMap<String, String>> {
  @Override HashMap<String, String> parse(String body, Response response) throws Exception {
    JSONObject json = new JSONObject(body);
    // optJSONObject gives null when the key is missing; the resulting exception is caught by
    // onResponse and reported through onResult.
    JSONObject beacons = json.optJSONObject("beacons");
    HashMap<String, String> urls = new HashMap<>();
    if (beacons.has("play")) urls.put("play", beacons.getString("play"));
    if (beacons.has("pause")) urls.put("pause", beacons.getString("pause"));
    if (beacons.has("stop")) urls.put("stop", beacons.getString("stop"));
    if (beacons.has("checkpoint")) urls.put("checkpoint", beacons.getString("checkpoint"));
    return urls;
  }
}
