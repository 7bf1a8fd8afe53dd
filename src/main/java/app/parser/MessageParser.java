/*
 * Maps "status" and "message" to the flag; when they are absent, the opt getters give false and an
 * empty string.
 */
package app.parser;

import data.model.NamedFlag;

import okhttp3.Response;

import org.json.JSONObject;

public class MessageParser extends ResponseParser<NamedFlag> {
  @Override NamedFlag parse(String body, Response response) throws Exception {
    NamedFlag namedFlag = new NamedFlag();
    JSONObject json = new JSONObject(body);
    namedFlag.setEnabled(json.optBoolean("status"));
    namedFlag.setLabel(json.optString("message"));
    return namedFlag;
  }
}
