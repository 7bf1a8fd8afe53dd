/*
 * Converts dp to whole pixels using the display metrics of the context's resources, rounding to
 * the nearest pixel: 16 dp at density 2.0 gives 32 px.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
