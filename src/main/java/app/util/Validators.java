/*
 * Boolean input checks built on Android's email pattern and on trimmed length.
 */
package app.util;

import android.util.Patterns;

public class Validators {
    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // "  abc  " trims to three characters, so it fails.
        return password.trim().length() >= 6;
    }

    public static boolean isNotBlank(String text) { return !text.trim().isEmpty(); }
}
