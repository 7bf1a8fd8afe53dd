/*
 * Answers whether an active network is connected through one check, which the other two checks
 * simply call again, and builds a user agent string from the Android release.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Connectivity checks and the user agent of the app's own requests.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        // Without a ConnectivityManager, or without an active network, the result is false rather
        // than an exception.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same answer as isConnected; no separate test of internet reachability is made, here or in
     * isOnline.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isOnline(Context context) {
        return isConnected(context);
    }

    public static String getUserAgent() {
        // Only the release string of the running OS varies from device to device.
        return "Zenvitra (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
