/*
 * Builds the explicit intent for reminder alarms and handles them when they fire. On an alarm it
 * looks up the reminder, shows a habit reminder or dispatches another notification, then cancels
 * the alarm and schedules the next one. Any other non-empty action it receives goes to
 * SyncReminderService with that action as the parameter. The reminder id travels as a string extra
 * to match the string lookup in queryReminder.
 */
package daltedex.sevenmins.sport.notification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.presenter.HabitViewModel;

import java.util.Calendar;

public class ReminderAlarmReceiver extends BroadcastReceiver {

    private static final String EXTRA_REMINDER_ID = "daltedex.sevenmins.sport.notification.reminder_id";
    private static final String ACTION_ALARM_ALERT = "daltedex.sevenmins.sport.notification.alarm_alert";

    public static Intent createAlarmIntent(Context context, int reminderId) {
        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        intent.setAction(ACTION_ALARM_ALERT);
        // Stored as a string because onReceive reads it with getStringExtra, which would give null
        // for an int extra.
        intent.putExtra(EXTRA_REMINDER_ID, String.valueOf(reminderId));
        intent.setClassName(bbase.app().getApplicationContext(), ReminderAlarmReceiver.class.getName());
        // Lets the broadcast reach the app even while its package is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName componentName = new ComponentName(bbase.app().getApplicationContext(), ReminderAlarmReceiver.class.getName());
            intent.setComponent(componentName);
        }
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null)
            return;
        String intentAction = intent.getAction();
        if (TextUtils.isEmpty(intentAction))
            return;

        if (ACTION_ALARM_ALERT.equals(intentAction)) {
            String reminderId = intent.getStringExtra(EXTRA_REMINDER_ID);
            SMReminder currentAlarm = ExerciseRecordRepository.getInstance().queryReminder(reminderId);
            if (currentAlarm != null && !TextUtils.isEmpty(currentAlarm.getP_id())) {
                String p_id = currentAlarm.getP_id();
                // A p_id containing "HABIT_" is a habit reminder; its lower-cased form is the
                // resource key, e.g. "HABIT_X" becomes "habit_x".
                if (p_id.contains("HABIT_")) {
                    String habitKey = SMDataHelper.getStringResource(p_id.toLowerCase());
                    long now = Calendar.getInstance().getTimeInMillis();
                    // Runs before the query with the same p_id and timestamp; the reminder shows
                    // only if the query returns null or an achievement that isn't logically
                    // complete.
                    HabitViewModel.Companion.initAchievementSync(p_id, now, false);
                    SMAchievement achievement = HabitViewModel.Companion.queryAchievementSync(p_id, now);
                    if (achievement == null || !achievement.isLogicalComplete()) {
                        (new ReminderTask(context, p_id, habitKey)).show();
                    }
                } else {
                    NotificationDispatcher.INSTANCE.dispatch(p_id, context);
                }
                // Reached for habit and non-habit reminders alike, whether or not a notification
                // was shown.
                ReminderNotifier.cancelAlarm(context, currentAlarm);

                // 将下一次提醒时间设为当前提醒时间后重新设置闹钟
                currentAlarm.setNoticeTime(currentAlarm.nextalarm);
                // Called after the notice time has moved to the stored next alarm, so the
                // recomputed nextalarm becomes the time that is scheduled.
                currentAlarm.updateNextAlarmByCurrNoticeTime();
                currentAlarm.setNoticeTime(currentAlarm.nextalarm);
                ReminderNotifier.setAlarm(context, currentAlarm);

            }

        } else {
            // The action string is passed on as the parameter, which the service records as a
            // usage event.
            SyncReminderService.start(context, intentAction);
        }
    }
}
