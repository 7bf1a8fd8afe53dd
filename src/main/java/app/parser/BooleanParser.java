/*
 * Returns true for any body, so only the status code decides success.
 */
package app.parser;

import okhttp3.Response;

public class BooleanParser extends ResponseParser<Boolean> {
  @Override Boolean parse(String body, Response response) throws Exception {
    return true;
  }
}
