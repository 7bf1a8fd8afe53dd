/*
 * Checks ThemeOverlayHelper.createThemedContext. When the attributes name a materialThemeOverlay,
 * the context is wrapped in a ContextThemeWrapper for that overlay, and the view's own
 * android:theme is applied on top. A context that is already wrapped comes back as the same
 * instance. Attributes without an overlay leave the original context untouched.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {

    @Test
    public void wrapsTheContextInTheOverlayOnce() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Light")
                .build();

        Context themed = ThemeOverlayHelper.createThemedContext(context, attrs, 0, 0);
        // The wrapper's theme resource is the overlay, not the android:theme style.
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) themed).getThemeResId());
        // The view's own android:theme is applied over the overlay: light wins over dark.
        TypedValue isLight = new TypedValue();
        themed.getTheme().resolveAttribute(R.attr.isLightTheme, isLight, true);
        // A non-zero data value is how a boolean attribute resolves to true.
        assertTrue(isLight.data != 0);
        // The same instance comes back, so wrapping twice does not stack a second overlay.
        assertSame(themed, ThemeOverlayHelper.createThemedContext(themed, attrs, 0, 0));
        // With no overlay in the attributes, the given context is returned as is.
        assertSame(context, ThemeOverlayHelper.createThemedContext(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
