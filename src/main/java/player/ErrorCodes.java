/*
 * Formats a player error code as the player library's name for it, followed by the number in
 * parentheses.
 */
package player;

import com.google.android.exoplayer2.PlaybackException;

/**
 * Readable names for the player's error codes, for the log.
 */
public class ErrorCodes {

    public static String describe(int errorCode) {
        return PlaybackException.getErrorCodeName(errorCode) + " (" + errorCode + ")";
    }
}
