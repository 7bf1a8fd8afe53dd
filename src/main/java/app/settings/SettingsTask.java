/*
 * Reads the storage choice from the default shared preferences and passes it to
 * FileUtils.getOrCreateMediaDir, all on whichever thread calls run.
 */
package app.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.util.FileUtils;

/**
 * Runs on every start, right after the settings get their xml defaults: makes sure the media
 * directory of the chosen storage exists.
 */
public class SettingsTask implements Runnable {

    private final Context context;

    public SettingsTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // A missing preference reads as false, so the non-external directory is used until the
        // user turns external storage on.
        boolean external = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("setting_storage_use_external", false);
        FileUtils.getOrCreateMediaDir(context, external);
    }
}
