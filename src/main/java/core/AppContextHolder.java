/*
 * A static holder for the application context. init must run before getContext, which returns null
 * until then.
 */
package core;

import android.content.Context;

/**
 * Holds the application context for code that has no other way to reach it. The app's
 * Application sets it when the process starts.
 */
public class AppContextHolder {

    private static final AppContextHolder instance = new AppContextHolder();

    private Context context;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Keeping the application context rather than the context passed in holds no activity
        // alive.
        instance.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
