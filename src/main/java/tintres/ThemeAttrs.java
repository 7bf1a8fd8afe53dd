/*
 * Resolves styled attribute values into colors, dimensions, drawables and text appearances,
 * preferring a referenced resource loaded through AppCompatResources and otherwise reading the
 * value straight from the TypedArray; it also tests the configured font scale.
 */
package tintres;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.resources.TextAppearance;

public class ThemeAttrs {
    public static ColorStateList resolveColorStateList(Context context, TypedArray a2, int att) {
        int res;
        // A resource id of 0 means the attribute holds no reference, so the direct lookup below is
        // used.
        if (a2.hasValue(att) && (res = a2.getResourceId(att, 0)) != 0) {
            ColorStateList csl = AppCompatResources.getColorStateList(context, res);
            if (csl != null) {
                return csl;
            }
        }
        // On SDK 15 and below a plain color is wrapped in a single-color list; -1 is the default
        // passed to getColor, so it means no color was read.
        if (Build.VERSION.SDK_INT <= 15 && (res = a2.getColor(att, -1)) != -1) {
            return ColorStateList.valueOf((int)res);
        }
        return a2.getColorStateList(att);
    }

    /**
     * Same lookup order as the TypedArray overload, on a TintTypedArray.
     */
    public static ColorStateList resolveColorStateList(Context context, TintTypedArray a2, int att) {
        int res;
        if (a2.hasValue(att) && (res = a2.getResourceId(att, 0)) != 0) {
            ColorStateList csl = AppCompatResources.getColorStateList(context, res);
            if (csl != null) {
                return csl;
            }
        }
        if (Build.VERSION.SDK_INT <= 15 && (res = a2.getColor(att, -1)) != -1) {
            return ColorStateList.valueOf((int)res);
        }
        return a2.getColorStateList(att);
    }

    public static int resolveDimensionPixelSize(Context context, TypedArray a2, int att, int def) {
        TypedValue tv = new TypedValue();
        // Type 2 is TypedValue.TYPE_ATTRIBUTE: the value points at a theme attribute, whose id in
        // tv.data is resolved against the current theme.
        if (a2.getValue(att, tv) && tv.type == 2) {
            TypedArray dimTa = context.getTheme().obtainStyledAttributes(new int[]{tv.data});
            int value = dimTa.getDimensionPixelSize(0, def);
            // The temporary array is recycled once the size is read.
            dimTa.recycle();
            return value;
        }
        return a2.getDimensionPixelSize(att, def);
    }

    public static Drawable resolveDrawable(Context context, TypedArray a2, int att) {
        int res;
        if (a2.hasValue(att) && (res = a2.getResourceId(att, 0)) != 0) {
            Drawable drawable = AppCompatResources.getDrawable(context, res);
            if (drawable != null) {
                return drawable;
            }
        }
        return a2.getDrawable(att);
    }

    /**
     * Returns leftAtt when the array holds it, else rightAtt without checking that one.
     */
    static int resolveAttrIndex(TypedArray a2, int leftAtt, int rightAtt) {
        if (a2.hasValue(leftAtt)) {
            return leftAtt;
        }
        return rightAtt;
    }

    /**
     * Returns null when the attribute is absent or holds no resource reference.
     */
    public static TextAppearance resolveFont(Context context, TypedArray a2, int att) {
        int res;
        if (a2.hasValue(att) && (res = a2.getResourceId(att, 0)) != 0) {
            return new TextAppearance(context, res);
        }
        return null;
    }

    /**
     * A scale of 1.5 counts as large but not extra large, which starts at 2.0.
     */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }
}
