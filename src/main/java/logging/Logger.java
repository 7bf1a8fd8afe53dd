/*
 * Static logging calls that pass straight to Timber at info, debug, warn and error level. Several
 * names are aliases that log at the same level, and nothing is written until a Tree is planted.
 */
package logging;

import timber.log.Timber;

/**
 * The app's logger, on Timber: each message goes to every planted tree.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Timber.i(message);
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static void d(Throwable t, String message) {
        Timber.d(t, message);
    }

    public static void warn(String message) {
        Timber.w(message);
    }

    /**
     * Same as warn.
     */
    public static void w(String message) {
        Timber.w(message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void error(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void e(String message) {
        Timber.e(message);
    }

    /**
     * logError and e do the same as error(String), and logException does the same as
     * error(Throwable, String).
     */
    public static void logError(String message) {
        Timber.e(message);
    }

    public static void logException(Throwable t, String message) {
        Timber.e(t, message);
    }

    /**
     * A destination for log messages, planted with Timber.
     */
    public abstract static class Tree extends Timber.Tree {
    }
}
