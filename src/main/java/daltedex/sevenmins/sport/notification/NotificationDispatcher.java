package daltedex.sevenmins.sport.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.utils.DateUtils;

/**
 * Shows the workout reminder of a course or program: the notification with Start and Snooze. It
 * is skipped when that course was already trained today (unless forced) or when the user turned
 * the notifications off; each outcome is reported.
 */
public class NotificationDispatcher {

    public static final NotificationDispatcher INSTANCE = new NotificationDispatcher();

    public static class NotificationDispatcherHolder {
        public static void dispatch(String courseId, Context context, boolean force) {
            INSTANCE.dispatch(courseId, context, force);
        }
    }

    public void dispatch(String courseId, Context context) {
        dispatch(courseId, context, false);
    }

    public void dispatch(String courseId, Context context, boolean force) {
        String type = NotiHelper.NotiType.COURSE_REMINDER;
        if (!force && trainedToday(courseId)) {
            NotiHelper.reportWithCourse(type, NotiHelper.NotiAction.show, false, NotiHelper.FailReason.WORKOUT_YET, courseId);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!NotiHelper.isChannelEnabled(context, manager, NotificationHelper.getChannelId(context))) {
            NotiHelper.reportWithCourse(type, NotiHelper.NotiAction.show, false, NotiHelper.FailReason.USER_BLOCK, courseId);
            return;
        }
        NotificationHelper.showStartNotification(context, courseName(courseId), NotiHelper.notiIdOf(type), courseId, type);
        NotiHelper.reportWithCourse(type, NotiHelper.NotiAction.show, true, null, courseId);
    }

    private static boolean trainedToday(String courseId) {
        ChallengeRecord record = ExerciseRecordRepository.getInstance().getLatestChallengeRecord();
        return record != null && courseId.equals(record.getCourseId())
                && DateUtils.isSameDay(record.getLastEndTime(), System.currentTimeMillis());
    }

    /**
     * A course's name, else the program's name string, else the id itself.
     */
    private static String courseName(String courseId) {
        String name = SMDataHelper.getCourseName(courseId);
        if (TextUtils.isEmpty(name)) {
            name = SMDataHelper.getStringResource(daltedex.sevenmins.sport.engine.SMDataHelper.PREFIX_PROGRAME_NAME + courseId, courseId);
        }
        return name;
    }
}
