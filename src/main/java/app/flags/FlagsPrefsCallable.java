package app.flags;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

final class FlagsPrefsCallable implements Callable<SharedPreferences> {
    final Context context;

    @Override
    public final SharedPreferences call() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can open the file.
        return this.context.getSharedPreferences("google_sdk_flags", 0);
    }

    FlagsPrefsCallable(Context context) {
        this.context = context;
    }

}
