/*
 * Settings screen built from R.xml.settings that keeps each preference's summary matched to
 * current state and runs account, cache and feedback actions. onCreatePreferences loads the XML
 * and attaches listeners; onResume sets the toolbar title and colors, refreshes every summary and
 * registers for shared-preference changes, which refresh them again until onPause unregisters.
 * Clicks on login or feedback open the login prompt or an email draft. Change events on logout or
 * the track cache run the action and then reject the stored value. A custom adapter trims category
 * padding and hides empty icon frames, and YesNoPreference entries get their own dialog.
 */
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

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Host activity, cast in onCreate; a host that is not a MusicPlayerActivity throws
     * ClassCastException there.
     */
    private MusicPlayerActivity playerActivity;
    /**
     * Settings singleton, set in onCreatePreferences and read for login state and username.
     */
    private AppSettings session;

    /**
     * Builds an email draft whose body starts with blank lines for the user's own text, followed
     * by username, SDK level, the os.version property and device model.
     */
    private void sendFeedback() {
        String body = "\n\n\n---------------\nUsername: " + (session.isLoggedIn() ? session.getUsername() : "- not logged in -")
                + "\nAndroid SDK version: " + Build.VERSION.SDK_INT
                + "\nOS version: " + System.getProperty("os.version")
                + "\nDevice: " + Build.MODEL;
        // This string fills the format argument of the feedback subject resource.
        String version = "1.3.18 (122)";

        // ACTION_SENDTO with a bare mailto: uri is matched only by apps that handle mailto;
        // recipient, subject and body travel as extras.
        Intent sender = new Intent(Intent.ACTION_SENDTO);
        sender.setData(Uri.parse("mailto:"));
        sender.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.feedback_address) });
        sender.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, version));
        sender.putExtra(Intent.EXTRA_TEXT, body);
        getActivity().startActivity(sender);
    }

    /**
     * Depth first, zeroes the start padding of each nested ViewGroup that has children, keeping
     * its top, end and bottom padding; a view that is not a group ends the recursion.
     */
    private void applyPaddingRecursively(View v) {

        if (!(v instanceof ViewGroup)) return;

        ViewGroup group = (ViewGroup) v;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            applyPaddingRecursively(child);

            // From API 17 the relative setter zeroes start, so right-to-left layouts lose their
            // leading padding; older versions zero the left padding.
            if (Build.VERSION.SDK_INT >= 17)
                group.setPaddingRelative(0, group.getPaddingTop(), group.getPaddingEnd(), group.getPaddingBottom());
            else
                group.setPadding(0, group.getPaddingTop(), group.getPaddingRight(), group.getPaddingBottom());
        }
    }

    /**
     * Shows either login or logout depending on session state, and the logout summary names the
     * logged-in user. Both keys must exist, since findPreference returns null for a missing key
     * and this would throw.
     */
    private void updateAccountPreferences() {
        if (session.isLoggedIn()) {
            findPreference("setting_account_login").setVisible(false);
            findPreference("setting_account_logout").setVisible(true);
            findPreference("setting_account_logout").setSummary(getString(R.string.account_desc, session.getUsername()));
        } else {
            findPreference("setting_account_login").setVisible(true);
            findPreference("setting_account_logout").setVisible(false);
        }
    }

    /**
     * When external storage is not mounted, the option is unchecked and disabled. When it is
     * mounted, it is left untouched.
     */
    private void updateStoragePreferences() {
        // The cast assumes this key is a CheckBoxPreference in R.xml.settings.
        CheckBoxPreference pref = (CheckBoxPreference) findPreference("setting_storage_use_external");
        if (!FileUtils.isExternalStorageMounted()) {
            pref.setChecked(false);
            pref.setEnabled(false);
        }
    }

    /**
     * Rebuilds every dynamic summary plus storage and account state; runs from onResume and on any
     * shared-preference change, whatever key changed.
     */
    private void refreshSummaries() {
        refreshSummary("setting_playback_preview_duration");
        refreshSummary("setting_synchronization_refresh_frequency");
        refreshSummary("setting_storage_track_cache");
        updateStoragePreferences();
        refreshSummary("setting_about_version");
        updateAccountPreferences();

    }

    /**
     * Sets one preference's summary by key; a key the switch does not list changes nothing.
     */
    private void refreshSummary(String key) {

        // Empty keys and keys absent from the current screen are ignored, so callers may pass any
        // key.
        if (TextUtils.isEmpty(key) || findPreference(key) == null) {
            return;
        }

        // Update summary
        switch (key) {
            case "setting_playback_preview_duration":
            case "setting_synchronization_refresh_frequency": {
                // getEntry gives the human-readable label matching the stored value, or null when
                // no entry matches, which leaves the row without a summary.
                ListPreference pref = (ListPreference) findPreference(key);
                pref.setSummary(pref.getEntry());
            }
            break;
            case "setting_storage_track_cache": {

                File cacheDir;
                // -1 means there is no cache directory and 0 means it is empty. Neither can be
                // selected. Only a non-empty cache is selectable, with a summary showing
                // CountFormat.formatCount(size).
                long size = -1;

                Preference pref = findPreference(key);

                // size stays -1 when there is no track cache directory; otherwise folderSize
                // measures it.
                if ((cacheDir = CacheFiles.getTrackCacheDir(getActivity())) != null) {
                    size = FileUtils.folderSize(cacheDir);
                }

                if (size == -1) {
                    pref.setSummary(getString(R.string.track_cache_missing));
                    pref.setSelectable(false);
                } else if (size == 0) {
                    pref.setSummary(getString(R.string.track_cache_empty));
                    pref.setSelectable(false);

                } else {
                    pref.setSummary(getString(R.string.track_cache_summary, CountFormat.formatCount(size)));
                    pref.setSelectable(true);
                }
            }
            break;
            case "setting_about_version":
                // The version summary uses the literal passed to R.string.app_version, not a value
                // read at runtime.
                findPreference(key).setSummary(getString(R.string.app_version, "1.3.18"));
                break;
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // Category rows lose their start padding. Other rows hide icon_frame when the preference
        // has no icon, and GONE removes its space from the layout.
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {
                // super binds the row first, so the changes below override its default layout.
                super.onBindViewHolder(holder, position);
                Preference p = getItem(position);
                if (p instanceof PreferenceCategory) {
                    applyPaddingRecursively(holder.itemView);
                } else {
                    // Rows whose layout has no icon_frame view are left as bound.
                    View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
                    if (iconFrame != null) {
                        iconFrame.setVisibility(p.getIcon() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // YesNoPreference uses its own dialog, shown only when it is enabled, with this fragment
        // as target and request code 0. Other preferences go to the framework.
        if (preference instanceof YesNoPreference) {
            if (preference.isEnabled()) {
                YesNoPreferenceDialog dialog = YesNoPreferenceDialog.newInstance(preference);
                dialog.setTargetFragment(this, 0);
                // Shown on the parent fragment manager under the preference library's dialog tag.
                dialog.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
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
        addPreferencesFromResource(R.xml.settings);

        // Install listeners
        Preference p;
        // These keys must exist in R.xml.settings, since the results are used without a null
        // check. Keys given a click listener are those that onPreferenceClick handles, and keys
        // given a change listener are those that onPreferenceChange handles.
        p = findPreference("setting_account_login");
        p.setOnPreferenceClickListener(this);
        p = findPreference("setting_account_logout");
        p.setOnPreferenceChangeListener(this);
        p = findPreference("setting_storage_track_cache");
        p.setOnPreferenceChangeListener(this);
        p = findPreference("setting_send_feedback");
        p.setOnPreferenceClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, so playerActivity is set before onResume and before any listener uses it.
        playerActivity = (MusicPlayerActivity) getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener that onResume registers, so preference changes are not handled
        // between the two calls.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The changed key is ignored; every summary is rebuilt.
        refreshSummaries();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerActivity.setToolbarTitle(getString(R.string.settings));
        // Summaries are refreshed before registering, since changes made while paused were not
        // observed.
        refreshSummaries();
        // Register the preference change listener
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Colors come from settingsUri's light and dark colors, applied only when the host is a
        // BaseNavigationActivity.
        if (getActivity() instanceof BaseNavigationActivity) {
            ApiSession session = UriRouter.settingsUri;
            BaseNavigationActivity activity = (BaseNavigationActivity) getActivity();
            activity.setToolbarColor(UriRouter.lightColorFor(session));
            activity.setStatusBarColor(UriRouter.darkColorFor(session));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Boolean.parseBoolean is true only for the text "true", ignoring case, so false or any
        // non-boolean value triggers nothing.
        boolean value = Boolean.parseBoolean(newValue.toString());
        if (value) {
            String key = preference.getKey();
            switch (key) {
                case "setting_storage_track_cache":
                    // Clears the track cache with deleteRecursive, then recomputes its size
                    // summary.
                    FileUtils.deleteRecursive(CacheFiles.getTrackCacheDir(getActivity()));
                    refreshSummary("setting_storage_track_cache");
                    break;
                case "setting_account_logout":
                    // resetUser runs before updateAccountPreferences, so the login and logout rows
                    // match the session state after the reset.
                    playerActivity.resetUser();
                    updateAccountPreferences();
                    break;
            }
        }
        // Returning false rejects the new value, so the stored preference never changes and these
        // entries act purely as triggers.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case "setting_send_feedback":
                sendFeedback();
                break;
            case "setting_account_login":
                playerActivity.showLoginPrompt();
                break;
        }
        // Returns true for every key, marking the click as handled.
        return true;
    }
}
