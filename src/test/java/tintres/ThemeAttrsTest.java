/*
 * Checks ThemeAttrs.resolveColorStateList on colors given as a resource reference and as a literal
 * value. It also checks resolveDimensionPixelSize on a dimension that is still a theme-attribute
 * reference in an unstyled TypedArray.
 */
package tintres;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.R;
import androidx.appcompat.view.ContextThemeWrapper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeAttrsTest {

    @Test
    public void resolvesColorsByResourceOrValueAndThemeDimensions() {
        // Theme.AppCompat.Light defines actionBarSize, which the unstyled dimension has to be
        // resolved through.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@android:color/white")
                .addAttribute(android.R.attr.textColorHint, "#ff0000")
                .addAttribute(android.R.attr.layout_width, "?attr/actionBarSize")
                .build();
        // TypedArray indexes follow this array: 0 is textColor, 1 is textColorHint and 2 is
        // layout_width.
        int[] wanted = {android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.layout_width};

        TypedArray styled = context.obtainStyledAttributes(attrs, wanted);
        // @android:color/white resolves to opaque white, 0xFFFFFFFF, and the six-digit #ff0000
        // gains full alpha to become 0xFFFF0000.
        assertEquals(0xFFFFFFFF, ThemeAttrs.resolveColorStateList(context, styled, 0).getDefaultColor());
        assertEquals(0xFFFF0000, ThemeAttrs.resolveColorStateList(context, styled, 1).getDefaultColor());
        styled.recycle();

        // Unstyled, the dimension is still a theme reference, which the context's theme resolves.
        TypedArray plain = context.getResources().obtainAttributes(attrs, wanted);
        TypedValue actionBarSize = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true);
        // The expected size comes from the theme itself, so the test holds whatever value
        // actionBarSize has.
        int expected = TypedValue.complexToDimensionPixelSize(actionBarSize.data, context.getResources().getDisplayMetrics());
        assertEquals(expected, ThemeAttrs.resolveDimensionPixelSize(context, plain, 2, -1));
        plain.recycle();
    }
}
