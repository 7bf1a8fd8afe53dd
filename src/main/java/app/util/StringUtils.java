/*
 * Static string helpers for title casing, capitalizing, and joining a slice of an array.
 */
package app.util;

public class StringUtils {
    public static String toTitleCase(String text) {
        StringBuilder buf = new StringBuilder();
        // Starting true capitalizes the first letter; "hELLO wORLD" becomes "Hello World".
        boolean lastWasSpace = true;

        for(char c : text.toCharArray()) {
            if(Character.isSpaceChar(c)) {
                lastWasSpace = true;
            } else if(lastWasSpace) {
                lastWasSpace = false;
                c = Character.toTitleCase(c);
            } else {
                c = Character.toLowerCase(c);
            }

            buf.append(c);
        }

        return buf.toString();
    }

    public static String capitalize(String text) {
        // Empty text throws, since substring(0, 1) needs one character.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String join(String[] sequences, String separator, int start, int end) {
        String tags = "";
        // Indexes are clamped, so join({"a","b","c"}, ",", 1, 9) gives "b,c".
        start = Math.max(start, 0);
        end = Math.min(end, sequences.length);
        for(int i = start ; i < end ; i++) {
            tags += (i == start ? "" : separator) + sequences[i];
        }
        return tags;
    }
}
