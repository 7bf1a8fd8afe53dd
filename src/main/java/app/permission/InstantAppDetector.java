/*
 * Reports whether the running app is an Instant App, caching the answer in two static fields keyed
 * by the application context. From Android O on it asks the PackageManager. On older platforms it
 * probes the context's class loader for an Instant Apps runtime class.
 */
package app.permission;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public class InstantAppDetector {

    private static Context cachedContext;

    private static Boolean cachedInstantApp;

    /**
     * Determines if the app is being run in an Instant App environment.
     */
    public synchronized static boolean isInstantApp(final Context context) {

        final Context ctx = context.getApplicationContext();

        // The cached answer is reused only for the same application context. A different context
        // recomputes and overwrites both fields, and synchronized keeps the pair consistent
        // between threads.
        if (cachedInstantApp != null && cachedContext != null && cachedContext == ctx) {
            return cachedInstantApp;
        }

        cachedInstantApp = null;

        if (PlatformVersion.isAtLeastO()) {
            cachedInstantApp = ctx.getPackageManager().isInstantApp();
        } else {
            try {
                final ClassLoader classLoader = context.getClassLoader();
                classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantApp = Boolean.TRUE;
            } catch (final ClassNotFoundException cnfe) {
                cachedInstantApp = Boolean.FALSE;
            }
        }

        cachedContext = ctx;

        return cachedInstantApp;
    }
}
