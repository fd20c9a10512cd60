package daltedex.sevenmins.sport.notification;

import android.content.Context;

import daltedex.sevenmins.sport.alarm.AlarmScheduler;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.reminder.SMReminder;

import java.util.List;

/**
 * Keeps the stored reminders' alarms in step: one alarm a reminder on AlarmManager, set through
 * AlarmScheduler, firing ReminderAlarmReceiver.
 */
public class ReminderNotifier {

    public static void setAlarm(Context context, SMReminder reminder) {
        AlarmScheduler.setAlarm(context, reminder);
    }

    public static void cancelAlarm(Context context, SMReminder reminder) {
        AlarmScheduler.cancelAlarm(context, reminder);
    }

    public static void register(Context context, SMReminder reminder) {
        setAlarm(context, reminder);
    }

    public static void schedule(Context context, SMReminder reminder) {
        setAlarm(context, reminder);
    }

    public static void scheduleReminder(Context context, SMReminder reminder) {
        setAlarm(context, reminder);
    }

    public static void cancelReminder(Context context, SMReminder reminder) {
        cancelAlarm(context, reminder);
    }

    /**
     * Arms every open stored reminder again for its next time.
     */
    public static void update(Context context) {
        for (SMReminder reminder : queryAll()) {
            if (reminder.isOpen()) {
                setAlarm(context, reminder);
            }
        }
    }

    /**
     * Drops every stored reminder's alarm, then arms the open ones again (after a time, date or
     * boot change).
     */
    public static void resetAlarms(Context context) {
        for (SMReminder reminder : queryAll()) {
            cancelAlarm(context, reminder);
        }
        update(context);
    }

    private static List<SMReminder> queryAll() {
        return SMDataHelper.getInstance().getLiteOrm().query(SMReminder.class);
    }
}
