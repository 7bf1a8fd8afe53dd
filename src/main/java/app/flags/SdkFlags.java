/*
 * Loads the flags preferences once through CallableRunner and caches them statically for later
 * callers.
 */
package app.flags;

import android.content.Context;
import android.content.SharedPreferences;

import app.flags2.CallableRunner;

public final class SdkFlags {
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) throws Exception {
        synchronized(SharedPreferences.class) {
            if (prefs == null) {
                // Only the first caller's context is used; a call that throws leaves prefs null,
                // so a later call tries again.
                prefs = CallableRunner.call(new FlagsPrefsCallable(context));
            }

            return prefs;
        }
    }

}
