/*
 * Wraps the Cast framework's IntroductoryOverlay.Builder in a nested builder whose setters each
 * forward one call and return the wrapper for chaining; build hands back the framework overlay.
 */
package cast;

import android.app.Activity;
import android.view.MenuItem;

import com.google.android.gms.cast.framework.IntroductoryOverlay;

/**
 * The overlay that introduces the cast button to the user.
 */
public class IntroOverlay {

    public static class IntroOverlayBuilder {
        private final IntroductoryOverlay.Builder builder;

        /**
         * The framework builder is created at once, targeting the given menu item of the activity.
         */
        public IntroOverlayBuilder(Activity activity, MenuItem menuItem) {
            builder = new IntroductoryOverlay.Builder(activity, menuItem);
        }

        public IntroOverlayBuilder setText(int resId) {
            // Takes a string resource id and uses it as the overlay's title.
            builder.setTitleText(resId);
            return this;
        }

        /**
         * Shows the overlay only the first time.
         */
        public IntroOverlayBuilder setSingleTime() {
            builder.setSingleTime();
            return this;
        }

        public IntroductoryOverlay build() {
            // Only builds the overlay; showing it is left to the caller.
            return builder.build();
        }
    }
}
