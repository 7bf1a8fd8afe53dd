/*
 * Wraps a context with the style named by materialThemeOverlay, read from the view attributes or
 * the default style, and then reapplies the view's own theme attribute on top. The original
 * context is returned when there is no overlay or when it already wraps that same overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayHelper
{
	private static final int[] themeAttrs;
	private static final int[] styleAttrs;

	static
	{
		// Index 0 holds the platform theme attribute and index 1 holds the library theme
		// attribute.
		themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
		styleAttrs = new int[]{R.attr.materialThemeOverlay};
	}

	private static int readThemeResId(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
		int themeResId = a.getResourceId(0, 0);
		int superThemeResId = a.getResourceId(1, 0);
		a.recycle();
		// The platform attribute wins, and the library attribute is used only when the platform
		// one is absent (0).
		return themeResId == 0 ? superThemeResId : themeResId;
	}

	private static int readStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
		int styleResId = a.getResourceId(0, 0);
		a.recycle();
		return styleResId;
	}

	public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		int styleResId = readStyleResId(context, attrs, defStyleAttr, defStyleRes);
		boolean wrapped = context instanceof ContextThemeWrapper
				&& ((ContextThemeWrapper) context).getThemeResId() == styleResId;
		// Skipping an existing wrapper with the same style avoids stacking identical overlays.
		if (styleResId == 0 || wrapped)
			return context;

		ContextThemeWrapper themedContext = new ContextThemeWrapper(context, styleResId);
		int themeResId = readThemeResId(context, attrs);
		if (themeResId != 0)
			themedContext.getTheme().applyStyle(themeResId, true);

		return themedContext;
	}
}
