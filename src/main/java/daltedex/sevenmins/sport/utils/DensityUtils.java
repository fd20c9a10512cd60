/*
 * Converts dp to pixels with the system display density, so no Context is needed; the result is an
 * unrounded float, and dp2px is an alias.
 */
package daltedex.sevenmins.sport.utils;

import android.content.res.Resources;

public class DensityUtils {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dp2px(float dp) {
        return dpToPx(dp);
    }
}
