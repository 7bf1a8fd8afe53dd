/*
 * Opens the private preferences file named google_sdk_flags when called, so the lookup can be
 * handed to a runner as a Callable.
 */
package app.flags;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

final class FlagsPrefsCallable implements Callable<SharedPreferences> {
    final Context context;

    @Override
    public final SharedPreferences call() throws Exception {
        return this.context.getSharedPreferences("google_sdk_flags", Context.MODE_PRIVATE);
    }

    FlagsPrefsCallable(Context context) {
        this.context = context;
    }

}
