package app.parser;

import android.os.Handler;

import logging.Logger;
import app.playback2.ApiClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

/**
 * Base callback for HTTP calls. Parsing runs on the thread that calls onResponse, and the subclass
 * hooks then run on the main looper. Each call ends in exactly one hook, or in none when it was
 * cancelled.
 */
abstract class ResponseParser<T> implements Callback {
  private final ApiClient app = ApiClient.getInstance();
  // Results are delivered on the main thread.
  private final Handler mainHandler = new Handler(app.getContext().getMainLooper());

  private void postResponse(final T result, final int code) {
    post(new Runnable() {
      @Override public void run() {
        onResult(result, code);
      }
    });
  }

  private void postSuccess(final T result) {
    post(new Runnable() {
      @Override public void run() {
        onSuccess(result);
      }
    });
  }

  private void post(Runnable runnable) {
    mainHandler.post(runnable);
  }

  @Override public void onResponse(Call call, Response response) throws IOException {
    int code = 0;
    T result = null;
    try {
      code = response.code();
      if (code == 401) {
        Logger.log("Unauthorized user.");
      }
      // Error responses are parsed too, so onResult can receive an error body's result together
      // with its code.
      result = parse(response.body().string(), response);
      // Only a 2xx response that parsed without error reaches onSuccess.
      if (response.isSuccessful()) {
        postSuccess(result);
        return;
      } else {
        Logger.log("Unexpected response. [" + code + "]");
      }
    } catch (Exception exception) {
      // A parse failure leaves result null. The HTTP code is kept if it was already read.
      Logger.log("Response error. [" + exception.getMessage() + "]");
    }
    postResponse(result, code);
  }

  @Override public void onFailure(Call call, IOException e) {
    // Cancelled calls deliver nothing. Any other transport failure delivers a null result with
    // code 0, so a code of 0 means no HTTP response.
    if (!"Canceled".equals(e.getMessage())) {
      Logger.log("Request dispatch error. [" + e.getMessage() + "]");
      postResponse(null, 0);
    }
  }

  abstract T parse(String body, Response response) throws Exception;
  /**
   * The failure hook: an answer that is not 2xx or does not parse, with its code (0 when there
   * was no answer). It hands on to onError, which hands on to onFailure, so a caller overrides
   * whichever of the three it names.
   */
  public void onResult(final T result, final int code) {
    onError(result, code);
  }
  public void onError(T result, int code) {
    onFailure(result, code);
  }
  public void onFailure(T result, int code) {}
  public void onSuccess(T result) {}
}
