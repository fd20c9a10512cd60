/*
 * Small helpers: pass-throughs to AchievementUtils and AppStateUtils, a pounds-to-kilograms
 * conversion and the week label for a course day.
 */
package daltedex.sevenmins.sport.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.refactoring.common.state.AppStateUtils;

public class AchievementImageUtils {

    private static final float KG_PER_LB = 0.45359237f;

    /**
     * Parses the number after the last underscore, so "combos_7" needs 7; a p_id without a number
     * gives Integer.MAX_VALUE.
     */
    public static int getRequiredCount(String pid, String type) {
        return AchievementUtils.getTargetCount(pid, type);
    }

    public static Drawable getBadgeDrawable(boolean isComplete, String pid) {
        return AchievementUtils.getBadgeDrawable(isComplete, pid);
    }

    /**
     * 10 lb gives about 4.536 kg.
     */
    public static float lbToKg(float lb) {
        return lb * KG_PER_LB;
    }

    /** The app's version code. */
    public static int getAppVersion(Context context) {
        return AppStateUtils.getVersionCode(context);
    }

    /** "Week N" for a 0-based day index of a multi-week course. */
    public static String getStageText(int dayIndex, Context context) {
        // Days 0 to 6 are week 1, and day 7 starts week 2.
        return context.getString(R.string.seven_day_stage, String.valueOf(dayIndex / 7 + 1));
    }
}
