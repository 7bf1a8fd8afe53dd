/*
 * Wraps JSONObject.put so that code building session JSON needs no checked-exception handling; a
 * rejected pair is skipped silently.
 */
package common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for the ad sessions.
 */
public final class JsonUtils {

  private JsonUtils() {
  }

  /**
   * Puts value under key. A pair the object refuses (a null key, a NaN) leaves it unchanged.
   */
  public static void put(JSONObject json, String key, Object value) {
    try {
      json.put(key, value);
    } catch (JSONException ignored) {
    }
  }
}
