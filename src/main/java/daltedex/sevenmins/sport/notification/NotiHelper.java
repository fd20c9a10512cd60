/*
 * Builds and sends analytics events about notifications, maps notification types to system
 * notification ids, and checks whether notifications may be shown. Each report method starts from
 * buildParams or buildDismissParams for the common keys, may add one type-specific key and hands
 * the map to sendReport, which logs it under a single event name. Click failures go to a separate
 * error event. The type and reason values are string constants grouped in annotation types that
 * mark parameters.
 */
package daltedex.sevenmins.sport.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.refactoring.common.Analytics;

import java.util.HashMap;
import java.util.Map;

public class NotiHelper {
    /**
     * notiIdOf gives ACTIVE and ACHIEVE this same id, just as both snooze types share
     * SNOOZE_NOTI_ID.
     */
    private static final int DEFAULT_NOTI_ID = 2867;
    private static final int COURSE_REMINDER_ID = 2868;
    private static final int HABIT_REMINDER_ID = 2869;
    private static final int SNOOZE_NOTI_ID = 2870;


    private static final String KEY_COURSE_ID = "course_id";
    private static final String KEY_FB_TYPE = "fb_type";
    private static final String KEY_DAYS_NOT_ALIVE = "days_not_alive";
    private static final String KEY_NOTI_TYPE = "noti_type";
    private static final String KEY_NOTI_ACTION = "noti_action";
    private static final String KEY_SUCCEED = "succeed";
    private static final String KEY_FAILED_REASON = "failed_reason";
    private static final String KEY_GDPR_ALLOWED = "gdpr_allowed";


    private static final String KEY_ERROR_TYPE = "error_type";
    private static final String KEY_ERROR_REASON = "error_reason";


    private static final String CLICK_NO_RESPONSE = "click_no_response";

    public @interface NotiType {
        String FIREBASE = "firebase"; // 远程推送通知
        String ACTIVE = "active"; // 不活跃通知
        String ACHIEVE = "achieve"; // 成就通知
        String COURSE_REMINDER = "course_reminder"; //课程提醒
        String HABIT_REMINDER = "habit_reminder"; //Habit提醒
        String SNOOZE_REMINDER = "snooze_reminder";
        String SNOOZE_COURSE_OUT ="snooze_course_out"; //课程提醒，被延迟的那个本地通知
    }

    /**
     * The constant names are lower case because toString() becomes the logged action value, e.g.
     * "click".
     */
    public enum NotiAction {
        show, click, dismiss, reminder_snooze_click
    }

    public @interface FailReason {
        String WORKOUT_YET = "workout_yet"; // 已经运动过
        String CODE_EXCEPTION = "code_exception"; // 本地处理异常
        String USER_BLOCK = "user_block"; // 系统通知被用户设置关闭
        String NOT_IN_BACKGROUND = "not_in_background"; // app不在后台
        String NO_CONFIG = "no_config"; // 远端配置当前语言不支持
    }

    public NotiHelper() {
    }

    /**
     * 有课程ID的发通知日志上报
     */
    static void reportWithCourse(@NotiType String notiType, NotiAction action, boolean succeed, @FailReason String failReason, String courseId) {
        HashMap<String, Object> map = buildParams(notiType, action, succeed, failReason);
        map.put(KEY_COURSE_ID, courseId);
        sendReport(map);
    }

    /**
     * 发送通知日志上报
     */
    private static void sendReport(HashMap<String, Object> map) {
        // Every report (success, failure or dismissal) goes to this one event and is told apart by
        // noti_action and succeed.
        Analytics.logEvent("abs_noti_all", map);
    }

    /**
     * FB发通知日志上报
     */
    static void reportFirebase(NotiAction action, boolean succeed, @FailReason String reason, String fbType) {
        // The type is fixed to FIREBASE, and fb_type is added beside the common keys.
        HashMap<String, Object> map = buildParams(NotiType.FIREBASE, action, succeed, reason);
        map.put(KEY_FB_TYPE, fbType);
        sendReport(map);
    }


    /**
     * 不活跃天数发通知日志上报
     */
    static void reportWithDays(@NotiType String notiType, NotiAction action, boolean succeed, @FailReason String reason, String days) {
        HashMap<String, Object> map = buildParams(notiType, action, succeed, reason);

        // days is attached only for ACTIVE; e.g. ACHIEVE with days "3" logs no days_not_alive key.
        if (NotiType.ACTIVE.equals(notiType))
            map.put(KEY_DAYS_NOT_ALIVE, days);
        sendReport(map);
    }

    /**
     * 通知被删除日志上报
     */
    static void reportDismissed(@NotiType String notiType, String days) {
        // Dismiss maps carry no succeed, failed_reason or gdpr_allowed keys, unlike maps from
        // buildParams.
        HashMap<String, Object> map = buildDismissParams(notiType);
        if (NotiType.ACTIVE.equals(notiType))
            map.put(KEY_DAYS_NOT_ALIVE, days);

        sendReport(map);
    }

    /**
     * 通知被删除日志上报，带课程ID
     */
    static void reportDismissedWithCourse(@NotiType String notiType, String courseId) {
        HashMap<String, Object> map = buildDismissParams(notiType);
        map.put(KEY_COURSE_ID, courseId);
        sendReport(map);
    }

    /**
     * 日志上报基础数据
     */
    private static HashMap<String, Object> buildParams(@NotiType String notiType, NotiAction action, boolean succeed, @FailReason String failReason) {
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put(KEY_NOTI_TYPE, notiType);
        // A null action leaves noti_action out instead of logging a value.
        if (action != null)
            eventParams.put(KEY_NOTI_ACTION, action.toString());
        eventParams.put(KEY_SUCCEED, succeed);
        // Stored even when null, so successful reports carry the key with a null value.
        eventParams.put(KEY_FAILED_REASON, failReason);
        // gdpr_allowed is true exactly when the policy guide dialog can't be shown.
        eventParams.put(KEY_GDPR_ALLOWED, !bbase.gdprV2().canShowPolicyGuideDialog());
        return eventParams;
    }

    private static HashMap<String, Object> buildDismissParams(@NotiType String notiType) {
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put(KEY_NOTI_TYPE, notiType);
        eventParams.put(KEY_NOTI_ACTION, NotiAction.dismiss.toString());
        return eventParams;
    }

    static int notiIdOf(@NotiType String notitype) {
        // notitype must be non-null because a string switch throws on null; FIREBASE and any
        // unlisted string return 0.
        switch (notitype) {
            case NotiType.ACTIVE:
            case NotiType.ACHIEVE:
                return DEFAULT_NOTI_ID;
            case NotiType.COURSE_REMINDER:
                return COURSE_REMINDER_ID;
            case NotiType.HABIT_REMINDER:
                return HABIT_REMINDER_ID;
            case NotiType.SNOOZE_REMINDER:
                return SNOOZE_NOTI_ID;
            case NotiType.SNOOZE_COURSE_OUT:
                return SNOOZE_NOTI_ID;
            default:
                return 0;

        }
    }

    static void cancelNotification(Context context, int notiId) {
        // A null manager is skipped, and cancelling an id with nothing showing has no effect.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notiId);
        }
    }

    static boolean isChannelEnabled(Context context, NotificationManager notificationManager, String channelId) {
        // On Android 8.0 and later the given channel decides, and it is expected to exist already;
        // IMPORTANCE_NONE counts as disabled even when app-wide notifications are on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            // Older versions have no channels, so the app-wide setting is used, and
            // notificationManager and channelId are not consulted.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }


    /**
     * 点击通知无响应时上报的统计信息
     */
    public static void reportClickNoResponse(String reason) {
        // Goes to a separate error event, so these entries stay out of the abs_noti_all counts.
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put(KEY_ERROR_TYPE, CLICK_NO_RESPONSE);
        eventParams.put(KEY_ERROR_REASON, reason);
        Analytics.logEvent("abs_noti_all_error", eventParams);
    }



}
