/*
 * Converts dp and sp values to pixels with the context's display metrics; sp also follows the
 * user's font scale, so 10sp at density 2 and font scale 1.5 gives 30px.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {
    public static float dpToPx(Context context, float valueInDp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp,
                context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float valueInSp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, valueInSp,
                context.getResources().getDisplayMetrics());
    }
}
