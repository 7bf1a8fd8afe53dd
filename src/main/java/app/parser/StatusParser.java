/*
 * Fills a login response from the JSON body; fields that are absent become empty strings.
 */
package app.parser;

import data.model.LoginResponse;

import okhttp3.Response;

import org.json.JSONObject;

public class StatusParser extends ResponseParser<LoginResponse> {
  @Override LoginResponse parse(String body, Response response) throws Exception {
    LoginResponse loginResponse = new LoginResponse();
    JSONObject json = new JSONObject(body);
    // When "status" is absent it reads "failed".
    loginResponse.setStatus(json.optString("status", "failed"));
    // The token field takes the "error_msg" value, the nonce "username" and the secret "hm_token".
    loginResponse.setToken(json.optString("error_msg"));
    loginResponse.setNonce(json.optString("username"));
    loginResponse.setSecret(json.optString("hm_token"));
    return loginResponse;
  }
}
