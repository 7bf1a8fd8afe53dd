/*
 * Checks that SdkFlags.getPrefs returns the private preferences file google_sdk_flags and keeps
 * the instance.
 */
package app.flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkFlagsTest {
    @Test
    public void getPrefsOpensThePrivateFlagsFileOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SdkFlags.getPrefs(context);
        // commit writes synchronously, so the value can be read straight back through the context.
        prefs.edit().putBoolean("flag", true).commit();
        assertEquals(true, context.getSharedPreferences("google_sdk_flags", Context.MODE_PRIVATE).getBoolean("flag", false));
        // The second call passes null and still gets the same object, so the instance from the
        // first call is reused.
        assertSame(prefs, SdkFlags.getPrefs(null));
    }
}
