package daltedex.sevenmins.sport.utils;

import android.graphics.drawable.Drawable;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.engine.SMDataHelper;

/**
 * The badges. A badge p_id is "<kind>_<count>" (e.g. "combos_7": a 7-day streak); its name is the
 * string achievements_<p_id>, its art the drawable badge_<kind> (badge_<kind>_locked before it is
 * earned).
 */
public class AchievementUtils {

    public static final String TYPE_COMBOS = "TYPE_COMBOS";
    public static final String TYPE_DAYS = "TYPE_DAYS";
    public static final String TYPE_WORKOUTS = "TYPE_WORKOUTS";

    /** Counts per type, in the order WorkoutStats uses for its milestones. */
    static final int[] COMBOS_COUNTS = {3, 5, 7, 10, 14, 21, 30, 50, 100};
    static final int[] DAYS_COUNTS = {1, 10, 30, 50, 100, 200, 365, 500, 1000};
    static final int[] WORKOUTS_COUNTS = {3, 5, 7, 10, 14, 21, 30, 50, 100};

    static String kindOf(String type) {
        switch (type) {
            case TYPE_COMBOS:
                return "combos";
            case TYPE_DAYS:
                return "days";
            default:
                return "workouts";
        }
    }

    static int[] countsOf(String type) {
        switch (type) {
            case TYPE_COMBOS:
                return COMBOS_COUNTS;
            case TYPE_DAYS:
                return DAYS_COUNTS;
            default:
                return WORKOUTS_COUNTS;
        }
    }

    /** The count a badge needs; a p_id without one is never reached. */
    public static int getTargetCount(String pid, String type) {
        try {
            return Integer.parseInt(pid.substring(pid.lastIndexOf('_') + 1));
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    public static int getAchievementCount(String pid, String type) {
        return getTargetCount(pid, type);
    }

    public static String getAchievementName(String pid) {
        try {
            return SMDataHelper.getSMName(pid, SMDataHelper.SM_NAME_TYPE.ACHIEVEMENTNAME);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getBadgeDrawable(boolean isComplete, String pid) {
        String kind = pid.substring(0, Math.max(pid.lastIndexOf('_'), 0));
        try {
            return SMDataHelper.getSMDrawable("badge_" + kind + (isComplete ? "" : "_locked"),
                    SMDataHelper.SM_NAME_TYPE.ACHIEVEMENTDRAWABLE);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getAchievementIcon(boolean isComplete, String pid) {
        return getBadgeDrawable(isComplete, pid);
    }

    /** The newest body record, or null when none was entered. */
    public static SMBMI getLatestBmi() {
        return ExerciseRecordRepository.getBmiDao().getLatest();
    }
}
