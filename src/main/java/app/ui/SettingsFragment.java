package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.YesNoPreferenceDialog;
import app.playback2.AppSettings;
import app.playback2.UriRouter;
import files.CacheFiles;
import app.util.CountFormat;
import app.util.FileUtils;
import com.zenvitra.android.R;
import com.zenvitra.android.ui.BaseNavigationActivity;
import com.zenvitra.android.ui.MusicPlayerActivity;
import com.zenvitra.android.ui.preference.YesNoPreference;

import java.io.File;

import api.ApiSession;

/**
 * Settings screen. It keeps summaries in step with shared preferences, runs account and track
 * cache actions, and colors the toolbar for the settings uri.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.c_2, Preference.d_2 {

    private MusicPlayerActivity playerActivity;
    private AppSettings session;

    private void sendFeedback() {
        // The leading blank lines and separator leave room to write above the diagnostics. The
        // username appears only when logged in.
        String body = "\n\n\n---------------\nUsername: " + (session.isLoggedIn() ? session.getUsername() : "- not logged in -")
                + "\nAndroid SDK version: " + Build.VERSION.SDK_INT
                + "\nOS version: " + System.getProperty("os.version")
                + "\nDevice: " + Build.MODEL;
        // Keep this in step with the version shown for setting_about_version.
        String version = "1.3.18 (122)";

        Intent sender = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI targets email apps. The recipient comes from
        // EXTRA_EMAIL.
        sender.setData(Uri.parse("mailto:"));
        sender.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.feedback_address) });
        sender.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, version));
        sender.putExtra(Intent.EXTRA_TEXT, body);
        Q().startActivity(sender);
    }

    /**
     * Resets the start padding of v and of every nested ViewGroup that has children, children
     * first. Top, end and bottom padding are kept. A ViewGroup with no children keeps its padding,
     * because the reset runs inside the loop. Repeating it once per child changes nothing further.
     */
    private void applyPaddingRecursively(View v) {

        if (!(v instanceof ViewGroup)) return;

        ViewGroup group = (ViewGroup) v;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            applyPaddingRecursively(child);

            // From API 17, relative padding makes "start" follow the layout direction. Older
            // releases only offer left and right.
            if (Build.VERSION.SDK_INT >= 17)
                group.setPaddingRelative(0, group.getPaddingTop(), group.getPaddingEnd(), group.getPaddingBottom());
            else
                group.setPadding(0, group.getPaddingTop(), group.getPaddingRight(), group.getPaddingBottom());
        }
    }

    /**
     * Login and logout are never both visible. The logout summary names the current user.
     */
    private void updateAccountPreferences() {
        if (session.isLoggedIn()) {
            findPreference("setting_account_login").C0(false);
            findPreference("setting_account_logout").C0(true);
            findPreference("setting_account_logout").y0(getString(R.string.account_desc, session.getUsername()));
        } else {
            findPreference("setting_account_login").C0(true);
            findPreference("setting_account_logout").C0(false);
        }
    }

    /**
     * When external storage is not mounted, the option gets J0(false) and n0(false). When it is
     * mounted, it is left untouched.
     */
    private void updateStoragePreferences() {
        CheckBoxPreference pref = (CheckBoxPreference) findPreference("setting_storage_use_external");
        if (!FileUtils.isExternalStorageMounted()) {
            pref.J0(false);
            pref.n0(false);
        }
    }

    /**
     * Every summary is derived again on each call, whatever key changed.
     */
    private void refreshSummaries() {
        refreshSummary("setting_playback_preview_duration");
        refreshSummary("setting_synchronization_refresh_frequency");
        refreshSummary("setting_storage_track_cache");
        updateStoragePreferences();
        refreshSummary("setting_about_version");
        updateAccountPreferences();

    }

    private void refreshSummary(String key) {

        // Blank keys and keys with no preference are ignored. A key absent from the XML therefore
        // does nothing here.
        if (TextUtils.isEmpty(key) || findPreference(key) == null) {
            return;
        }

        // Update summary
        switch (key) {
            case "setting_playback_preview_duration":
            case "setting_synchronization_refresh_frequency": {
                ListPreference pref = (ListPreference) findPreference(key);
                pref.y0(pref.Q0());
            }
            break;
            case "setting_storage_track_cache": {

                File cacheDir;
                // -1 means there is no cache directory and 0 means it is empty. Both get
                // x0(false). Only a non-empty cache gets x0(true) and a summary showing
                // CountFormat.formatCount(size).
                long size = -1;

                Preference pref = findPreference(key);

                if ((cacheDir = CacheFiles.getTrackCacheDir(Q())) != null) {
                    size = FileUtils.folderSize(cacheDir);
                }

                if (size == -1) {
                    pref.y0(getString(R.string.track_cache_missing));
                    pref.x0(false);
                } else if (size == 0) {
                    pref.y0(getString(R.string.track_cache_empty));
                    pref.x0(false);

                } else {
                    pref.y0(getString(R.string.track_cache_summary, CountFormat.formatCount(size)));
                    pref.x0(true);
                }
            }
            break;
            case "setting_about_version":
                // Keep this in step with the version in the feedback subject.
                findPreference(key).y0(getString(R.string.app_version, "1.3.18"));
                break;
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // Category rows lose their start padding. Other rows hide icon_frame when p.o() is null,
        // and GONE removes its space from the layout.
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                Preference p = getItem(position);
                if (p instanceof PreferenceCategory) {
                    applyPaddingRecursively(holder.itemView);
                } else {
                    View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
                    if (iconFrame != null) {
                        iconFrame.setVisibility(p.o() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // YesNoPreference uses its own dialog, shown only when K() is true, with this fragment as
        // target and request code 0. Other preferences go to the framework.
        if (preference instanceof YesNoPreference) {
            if (preference.K()) {
                YesNoPreferenceDialog dialog = YesNoPreferenceDialog.newInstance(preference);
                dialog.o2(this, 0);
                dialog.K2(f0(), "androidx.preference.PreferenceFragment.DIALOG");
            }
        } else {
            // Let the preference framework handle this
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Load the preferences from an XML resource
        session = AppSettings.getInstance();
        v2(R.xml.settings);

        // Install listeners
        Preference p;
        // These keys must exist in R.xml.settings, since the results are used without a null
        // check. Keys given v0 are those that w() handles, and keys given u0 are those that t()
        // handles.
        p = findPreference("setting_account_login");
        p.v0(this);
        p = findPreference("setting_account_logout");
        p.u0(this);
        p = findPreference("setting_storage_track_cache");
        p.u0(this);
        p = findPreference("setting_send_feedback");
        p.v0(this);
    }

    @Override
    public void W0(Bundle savedInstanceState) {
        super.W0(savedInstanceState);
        // The host must be a MusicPlayerActivity, or this cast throws.
        playerActivity = (MusicPlayerActivity) Q();
    }

    @Override
    public void m1() {
        super.m1();
        // Removes the listener that r1 registers, so preference changes are not handled between
        // the two calls.
        z2().B().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change refreshes all summaries.
        refreshSummaries();
    }

    @Override
    public void r1() {
        super.r1();
        playerActivity.setToolbarTitle(getString(R.string.settings));
        // Refreshing before registering the listener picks up changes made while it was
        // unregistered.
        refreshSummaries();
        // Register the preference change listener
        z2().B().registerOnSharedPreferenceChangeListener(this);

        if (Q() instanceof BaseNavigationActivity) {
            // This local ApiSession shadows the AppSettings field of the same name.
            ApiSession session = UriRouter.settingsUri;
            BaseNavigationActivity activity = (BaseNavigationActivity) Q();
            activity.setToolbarColor(UriRouter.lightColorFor(session));
            activity.setStatusBarColor(UriRouter.darkColorFor(session));
        }
    }

    @Override
    public boolean t(Preference preference, Object newValue) {
        // Only a value whose text equals "true", ignoring case, triggers the action. Any other
        // value does nothing.
        boolean value = Boolean.parseBoolean(newValue.toString());
        if (value) {
            String key = preference.r();
            switch (key) {
                case "setting_storage_track_cache":
                    // The summary is refreshed after deletion so it shows the new cache state.
                    FileUtils.deleteRecursive(CacheFiles.getTrackCacheDir(Q()));
                    refreshSummary("setting_storage_track_cache");
                    break;
                case "setting_account_logout":
                    playerActivity.resetUser();
                    // The login and logout rows are recomputed after the user is reset.
                    updateAccountPreferences();
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean w(Preference preference) {
        String key = preference.r();
        switch (key) {
            case "setting_send_feedback":
                sendFeedback();
                break;
            case "setting_account_login":
                playerActivity.showLoginPrompt();
                break;
        }
        // Returns true for every key, including keys that are not handled.
        return true;
    }
}
