/*
 * Formats counts above 1000 as whole numbers with a metric suffix.
 */
package app.util;

import java.util.Locale;

public class CountFormat {
    public static String formatCount(long count) {
        if(count <= 1000) return String.valueOf(count);
        // For 45000, exp is 1, giving "45k".
        int exp = (int) (Math.log(count) / Math.log(1000));
        String pre = String.valueOf("kMGTPE".charAt(exp-1));
        return String.format(Locale.US, "%1.0f%s", count / Math.pow(1000, exp), pre);
    }
}
