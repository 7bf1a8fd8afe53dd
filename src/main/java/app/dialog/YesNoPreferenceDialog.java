/*
 * Shows the yes/no confirmation for a preference, which it finds by the key stored in its
 * arguments.
 */
package app.dialog;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Yes/no dialog of a YesNoPreference. A yes passes true to the preference's change listener, which
 * then does the preference's action; a no does nothing.
 */
public class YesNoPreferenceDialog extends PreferenceDialogFragmentCompat {

    public static YesNoPreferenceDialog newInstance(Preference preference) {
        YesNoPreferenceDialog dialog = new YesNoPreferenceDialog();
        Bundle args = new Bundle(1);
        // ARG_KEY is the base class's argument name, and getPreference looks the preference up by
        // this key, so the key must be set here.
        args.putString(ARG_KEY, preference.getKey());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The listener is called only for its effect; its return value is ignored, and no
            // stored value is written here.
            getPreference().callChangeListener(true);
        }
    }
}
