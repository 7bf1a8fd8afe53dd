package app.parser;

import http.HttpResponse;

public class LongParser extends ResponseParser<Long> {
  @Override Long parse(String body, HttpResponse response) throws Exception {
    // Any non-numeric body, including surrounding whitespace, throws and is reported through
    // onResult.
    return Long.valueOf(body);
  }
}
