package com.google.firebase.crashlytics;

/**
 * Stand-in for the Firebase Crashlytics crash-reporting service, which is not served here: it
 * takes the custom keys and the exceptions and reports nothing.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Only int and String values; the public class also takes boolean, long, float and double.
     */
    public void setCustomKey(String key, int value) {
    }

    public void setCustomKey(String key, String value) {
    }

    public void recordException(Throwable throwable) {
    }
}
