/*
 * Builds a context whose resources use English, whatever the device setting. wrap copies the
 * current configuration, sets the locale on the copy and wraps the configuration context made from
 * it.
 */
package locale;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen a base context whose configuration uses the app's one language, English, the
 * language all its texts are written in, so numbers, dates and plurals are formatted to match.
 */
public class ContextLocaleWrapper extends ContextWrapper {

    private static final Locale APP_LOCALE = Locale.ENGLISH;

    private ContextLocaleWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context) {
        // A copy, so the configuration of the given context is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(APP_LOCALE);
        return new ContextLocaleWrapper(context.createConfigurationContext(configuration));
    }
}
