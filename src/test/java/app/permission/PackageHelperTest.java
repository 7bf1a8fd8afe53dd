/*
 * Checks PackageHelper and InstantAppDetector against the Robolectric application. A permission
 * granted through the shadow reads as granted and an ungranted one as denied. Package info and the
 * caller check resolve the app's own package, and the app is not an instant app.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {
    @Test
    public void ownAppIsCheckedThroughThePackageManagerAndIsNoInstantApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only INTERNET is granted, so CAMERA must come back denied.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        PackageHelper helper = new PackageHelper(app);
        assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkOwnPermission(Manifest.permission.INTERNET));
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkOwnPermission(Manifest.permission.CAMERA));
        assertEquals(app.getPackageName(), helper.getPkgInfo(app.getPackageName(), 0).packageName);
        // The own uid matches only the app's own package name.
        assertTrue(helper.isCallerPackage(Process.myUid(), app.getPackageName()));
        assertFalse(helper.isCallerPackage(Process.myUid(), "org.example.other"));
        assertFalse(helper.isCallerInstantApp());
        assertFalse(InstantAppDetector.isInstantApp(app));
    }
}
