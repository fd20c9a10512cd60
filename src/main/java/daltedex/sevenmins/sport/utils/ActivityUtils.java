/*
 * Tells whether an Activity can still be used; a null Activity counts as finishing or destroyed,
 * so it is never alive.
 */
package daltedex.sevenmins.sport.utils;

import android.app.Activity;

public class ActivityUtils {

    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return !isFinishingOrDestroyed(activity);
    }
}
