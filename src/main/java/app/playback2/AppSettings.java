/*
 * Holds app-wide settings and session values in the default SharedPreferences behind a single
 * instance that init creates and getInstance returns, so init must run before any getter or
 * setter. Construction applies the XML defaults, runs a SettingsTask, then turns off the
 * external-storage choice if that storage is not mounted. Each getter reads one key with a
 * fallback, and each setter writes one key with apply().
 */
package app.playback2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zenvitra.android.R;

import app.settings.SettingsTask;
import app.util.FileUtils;

public class AppSettings {

    private static AppSettings instance;

    private Context context;
    private SharedPreferences preferences;

    private AppSettings(Context context) {
        this.context = context;
        // loadDefaults only uses the context, so it can run before preferences is assigned.
        // Passing false to setDefaultValues writes the XML defaults only if they have not been
        // applied before, which leaves user choices intact.
        this.loadDefaults();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // in case user set to external storage, but it's no longer mounted
        if (isExternalStorage()) {
            // Clearing the stored choice makes isExternalStorage report false while the volume is
            // unmounted.
            if (!FileUtils.isExternalStorageMounted()) {
                setExternalStorage(false);
            }
        }
    }

    private void loadDefaults() {
        // load app settings from xml (only the first time)
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);

        new SettingsTask(context).run();
    }

    public static void init(Context context) {
        instance = new AppSettings(context);
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public String getLastMotd() {
        return preferences.getString("LAST_MOTD", null);
    }

    public String getLastPlayedMediaId() {
        return preferences.getString("LAST_PLAYED_MEDIA_ID", null);
    }

    /**
     * The setting is stored as a string of seconds, so the default "30" gives 30 * 1000 = 30000
     * ms. A non-numeric value makes Integer.valueOf throw NumberFormatException.
     */
    public int getPreviewDurationMs() {
        return Integer.valueOf(preferences.getString("setting_playback_preview_duration", "30")) * 1000;
    }

    public String getAuthToken() {
        return preferences.getString("AUTH_TOKEN", null);
    }

    public long getUnreadFeedCount() {
        return preferences.getLong("UNREAD_FEED_COUNT", 0L);
    }

    public String getUsername() {
        return preferences.getString("USERNAME", null);
    }

    public boolean isLoggedIn() {
        return (getAuthToken() != null);
    }

    public boolean isExternalStorage() {
        return preferences.getBoolean("setting_storage_use_external", false);
    }

    /**
     * Storing null for the username and the token removes those keys, so isLoggedIn returns false
     * afterwards.
     */
    public void clearSession() {
        setUnreadFeedCount(0);
        setUsername(null);
        setAuthToken(null);
    }

    public void setLastMotd(String motd) {
        preferences.edit().putString("LAST_MOTD", motd).apply();
    }

    public void setLastPlayedMediaId(String mediaId) {
        preferences.edit().putString("LAST_PLAYED_MEDIA_ID", mediaId).apply();
    }

    public void setAuthToken(String authToken) {
        preferences.edit().putString("AUTH_TOKEN", authToken).apply();
    }

    public void setUnreadFeedCount(long count) {
        preferences.edit().putLong("UNREAD_FEED_COUNT", count).apply();
    }

    public void setExternalStorage(boolean value) {
        preferences.edit().putBoolean("setting_storage_use_external", value).apply();
    }

    public void setUsername(String username) {
        preferences.edit().putString("USERNAME", username).apply();
    }
}
