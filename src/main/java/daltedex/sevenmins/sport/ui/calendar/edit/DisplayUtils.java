package daltedex.sevenmins.sport.ui.calendar.edit;

import android.content.Context;

/**
 * Unit conversion for the edit calendar views.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
