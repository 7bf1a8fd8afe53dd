package app.parser;

import http.HttpResponse;

public class BooleanParser extends ResponseParser<Boolean> {
  @Override Boolean parse(String body, HttpResponse response) throws Exception {
    // The body is not examined. Success or failure is carried only by which callback fires.
    return true;
  }
}
