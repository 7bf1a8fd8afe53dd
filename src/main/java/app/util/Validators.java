package app.util;

import android.util.Patterns;

public class Validators {
    public static boolean isEmail(String str) {
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * Surrounding whitespace does not count toward the six-character minimum.
     */
    public static boolean isValidPassword(String str) {
        return str.trim().length() >= 6;
    }

    public static boolean isNotBlank(String str) { return !str.trim().isEmpty(); }
}
