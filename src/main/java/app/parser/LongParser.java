/*
 * Parses the body as a long.
 */
package app.parser;

import okhttp3.Response;

public class LongParser extends ResponseParser<Long> {
  @Override Long parse(String body, Response response) throws Exception {
    // A non-numeric body throws, so onResult receives a null result.
    return Long.valueOf(body);
  }
}
