package daltedex.sevenmins.sport.refactoring.domain.logic;

import android.app.Activity;

import com.daltedex.fit.FitCourseManager;
import com.daltedex.fit.bean.FitCourse;

import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.refactoring.data.bean.ChallengeProgress;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;

/**
 * Rules shared by the course pages: progress of a multi-day course, the duration label, whether a
 * course is locked, and keeping course pages on the stack.
 */
public class ActivityHelper {

    /**
     * Keeps the course page on the activity stack, so starting a workout can close it.
     */
    public static void attach(Activity activity) {
        ActivityStackManager.getInstance().add(activity);
    }

    /**
     * A paid course stays locked until the user is premium.
     */
    public static boolean isLocked(String courseId) {
        FitCourse course = FitCourseManager.getInstance().getCourse(courseId);
        return course != null && course.isPaid() && !SMSettings.getInstance().isPremium();
    }

    public static ChallengeProgress getChallengeProgress(FitCourse course, ChallengeRecord record) {
        int finishedDays = record == null ? 0 : record.getStagePos();
        int total = course.getSubCourseCount();
        int progress = total > 0 ? Math.min(100, finishedDays * 100 / total) : 0;
        return new ChallengeProgress(finishedDays, progress);
    }

    /**
     * Whole minutes of a duration in seconds.
     */
    public static String formatDuration(int seconds) {
        return String.valueOf(seconds / 60);
    }
}
