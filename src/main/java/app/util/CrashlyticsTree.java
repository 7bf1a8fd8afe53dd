/*
 * Reports log calls to Firebase Crashlytics. Each call sets priority, tag and message as custom
 * keys on the shared instance, then records either the given throwable or an exception built from
 * the message.
 */
package app.util;

import android.util.Log;

import logging.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsTree extends Logger.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // verbose, debug and info messages are not reported
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
            return;
        }
        crashlytics.setCustomKey("priority", priority);
        crashlytics.setCustomKey("tag", tag);
        crashlytics.setCustomKey("message", message);

        // Without a throwable, a new exception carries the message so the report still appears.
        if (t == null) {
            crashlytics.recordException(new Exception(message));
        } else {
            crashlytics.recordException(t);
        }
    }
}
