/*
 * Wraps a Context to answer permission and package questions: permission checks, package lookups,
 * and whether a Binder caller is an Instant App or owns a package. Lookups naming an unknown
 * package throw PackageManager.NameNotFoundException. isCallerInstantApp hands off to
 * InstantAppDetector when the caller is this process.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageHelper {

    protected final Context context;

    public PackageHelper(final Context context) {
        this.context = context;
    }

    public int checkOwnPermission(final String perm) {
        // checkCallingOrSelfPermission grants if either the current IPC caller or this process
        // holds the permission. Outside a Binder call this amounts to checking this app itself.
        return context.checkCallingOrSelfPermission(perm);
    }

    /**
     * Check whether the given package is granted the given permission.
     *
     * @param permissionName Permission name
     * @param packageName    Package name
     * @return {@link android.content.pm.PackageManager#PERMISSION_GRANTED} or {@link android.content.pm.PackageManager#PERMISSION_DENIED}
     */
    public int checkPackagePermission(String permissionName, String packageName) {
        return context.getPackageManager().checkPermission(permissionName, packageName);
    }

    public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        // The ApplicationInfo is fetched with flags 0 before the label is read, so a missing
        // package throws before any label lookup.
        return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public PackageInfo getPkgInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        // When the calling UID equals our own, as it does outside an incoming IPC call, the cached
        // self-check in InstantAppDetector answers.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppDetector.isInstantApp(context);
        }
        if (PlatformVersion.isAtLeastO()) {
            // Other callers are mapped from UID to a package name. Below O, or when no name is
            // found, the result falls through to false.
            String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (packageName != null) return context.getPackageManager().isInstantApp(packageName);
        }

        return false;
    }

    /**
     * Check if the provided UID belongs to a package or not
     *
     * @param uid         caller's uid
     * @param packageName caller's package name
     * @return true if the UID belongs to the package, else false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean isCallerPackage(int uid, String packageName) {
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                // AppOpsManager.checkPackage throws SecurityException when the package does not
                // belong to the uid, so true is returned only if it completes normally. The
                // NullPointerException for a missing service is not caught here and reaches the
                // caller.
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOps == null) {
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                appOps.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        } else {
            // Before KitKat, every package sharing the uid is scanned for an exact name match. A
            // null package name or a null package list gives false.
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packageName != null && packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    if (packageName.equals(packages[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
