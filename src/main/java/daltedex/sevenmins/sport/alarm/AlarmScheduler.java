package daltedex.sevenmins.sport.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.notification.NotificationReceiver;
import daltedex.sevenmins.sport.notification.ReminderAlarmReceiver;

/**
 * Sets and cancels reminder alarms on AlarmManager. A reminder's alarm fires ReminderAlarmReceiver
 * at the next enabled weekday at its hour and minute, under the reminder's id, so setting it again
 * replaces it. A snooze fires NotificationReceiver's repeat action, which shows the notification
 * again.
 */
public class AlarmScheduler {

    private static final String TAG = "AlarmScheduler";

    public static final String ACTION_REPEAT = "daltedex.sevenmins.sport.notification.repeat";

    /** How long a snoozed notification waits before it shows again. */
    public static final long SNOOZE_DELAY_MS = 10 * 60 * 1000L;

    /**
     * Arms the reminder's alarm for its next time and stores that time in nextalarm. A closed
     * reminder only has its alarm cancelled.
     */
    public static void setAlarm(Context context, SMReminder reminder) {
        if (!reminder.isOpen()) {
            cancelAlarm(context, reminder);
            return;
        }
        long triggerAt = reminder.updateNextAlarmByCurrNoticeTime();
        if (reminder.get_id() != 0) {
            SMDataHelper.getInstance().getLiteOrm().update(reminder);
        }
        setExact(context, triggerAt, reminderIntent(context, reminder));
        bbase.log(TAG, "setAlarm " + reminder.get_id() + " " + reminder.printAlarmInfo());
    }

    public static void cancelAlarm(Context context, SMReminder reminder) {
        alarmManager(context).cancel(reminderIntent(context, reminder));
    }

    public static void updateAlarm(Context context, SMReminder reminder) {
        setAlarm(context, reminder);
    }

    public static void schedule(Context context, SMReminder reminder) {
        setAlarm(context, reminder);
    }

    public static void reschedule(Context context, SMReminder reminder) {
        setAlarm(context, reminder);
    }

    public static void scheduleAlarm(Context context, SMReminder reminder) {
        setAlarm(context, reminder);
    }

    public static void scheduleNextAlarm(Context context, SMReminder reminder) {
        setAlarm(context, reminder);
    }

    /**
     * Shows the notification for programId again after SNOOZE_DELAY_MS, under notifyId.
     */
    public static void scheduleSnooze(Context context, String type, int notifyId, String programId, String fromwhere) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(ACTION_REPEAT);
        intent.putExtra("NOTIFACTION_ID", notifyId);
        intent.putExtra("NOTIFICATION_TYPE", type);
        intent.putExtra("PROGRAM_ID", programId);
        intent.putExtra("FROM_WHERE", fromwhere);
        intent.putExtra("IS_SNOOZED", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setExact(context, System.currentTimeMillis() + SNOOZE_DELAY_MS, pendingIntent);
    }

    public static void schedule(Context context, String type, int requestId, String programId, String fromwhere) {
        scheduleSnooze(context, type, requestId, programId, fromwhere);
    }

    private static PendingIntent reminderIntent(Context context, SMReminder reminder) {
        Intent intent = ReminderAlarmReceiver.createAlarmIntent(context, reminder.get_id());
        return PendingIntent.getBroadcast(context, reminder.get_id(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void setExact(Context context, long triggerAt, PendingIntent pendingIntent) {
        AlarmManager alarmManager = alarmManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
