/*
 * Checks how reminder alarms are scheduled by AlarmScheduler and what happens when they fire.
 * storeReminder saves one reminder for today's clock time and reads it back with its database id.
 * The tests then either check the alarm that setAlarm scheduled, fire its PendingIntent and check
 * the notification and the follow-up alarm, or send ACTION_TIME_CHANGED and run
 * SyncReminderService so that it schedules the open reminders again.
 */
package daltedex.sevenmins.sport.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import daltedex.sevenmins.sport.alarm.AlarmScheduler;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.reminder.SMReminder;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmReceiverTest {

    private Application app;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Empties the reminder table so that storeReminder's query(...).get(0) can only return the
        // reminder just saved.
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMReminder.class);
    }

    /**
     * Only the hour and minute are set, and the date and seconds come from now; with mondayOnly
     * every weekday is switched off and Monday alone is switched back on.
     */
    private SMReminder storeReminder(String pId, int hour, int minute, boolean mondayOnly) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        SMReminder reminder = new SMReminder(pId, c.getTimeInMillis(), true);
        if (mondayOnly) {
            reminder.controlAllWeek(false);
            reminder.setMon(true);
        }
        SMDataHelper.getInstance().getLiteOrm().save(reminder);
        // The row is read back after saving so the returned reminder carries its database id,
        // which the scheduled intent and the assertions use.
        return SMDataHelper.getInstance().getLiteOrm().query(SMReminder.class).get(0);
    }

    private static Calendar at(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    @Test
    public void setAlarmFiresAtNextEnabledWeekdayOnReminderReceiver() {
        SMReminder reminder = storeReminder("classic_seven_day_challenge", 7, 30, true);

        AlarmScheduler.setAlarm(app, reminder);

        // On a Monday-only 7:30 reminder the alarm must land on the next Monday at 7:30: later
        // than now, and at most 7 * 24 * 3600 * 1000 = 604,800,000 ms away.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        Calendar fire = at(alarm.triggerAtTime);
        assertEquals(Calendar.MONDAY, fire.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, fire.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, fire.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 7 * 24 * 3600 * 1000L);
        // The alarm's PendingIntent must target ReminderAlarmReceiver, which is the receiver the
        // later tests fire.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        AlarmScheduler.cancelAlarm(app, reminder);
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedProgramAlarmShowsStartNotificationAndSetsNextAlarm() throws Exception {
        SMReminder reminder = storeReminder("classic_seven_day_challenge", 20, 0, false);
        AlarmScheduler.setAlarm(app, reminder);
        ShadowAlarmManager.ScheduledAlarm first = shadowOf(alarmManager).getNextScheduledAlarm();

        // AlarmManager firing the reminder's alarm
        first.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // A course reminder is looked up under the id NotiHelper gives for COURSE_REMINDER, and it
        // must use a custom content view and the app's channel.
        Notification notification = shadowOf(notificationManager)
                .getNotification(NotiHelper.notiIdOf(NotiHelper.NotiType.COURSE_REMINDER));
        assertNotNull(notification);
        assertNotNull(notification.contentView);
        assertEquals(NotificationHelper.getChannelId(app), notification.getChannelId());

        // The first alarm was already taken from the shadow above, so a non-null alarm here was
        // scheduled when the reminder fired; it keeps the 20:00 time and lies in the future.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(next);
        Calendar fire = at(next.triggerAtTime);
        assertEquals(20, fire.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, fire.get(Calendar.MINUTE));
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void firedHabitAlarmShowsHabitWhenNotDoneToday() throws Exception {
        // A "HABIT_" id makes the fired alarm produce a habit notification instead of a course
        // one.
        SMReminder reminder = storeReminder("HABIT_DO_YOGA", 20, 0, false);
        AlarmScheduler.setAlarm(app, reminder);

        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        // A RemoteViews object holds no real views, so it is applied into a FrameLayout to read
        // the title that the notification shows.
        android.view.View shown = notification.contentView.apply(app, new android.widget.FrameLayout(app));
        assertEquals("Do yoga", ((android.widget.TextView) shown.findViewById(
                daltedex.sevenmins.sport.R.id.notification_seven_title)).getText().toString());
        // today's achievement was stored as not done, and the next alarm is set
        assertNotNull(daltedex.sevenmins.sport.presenter.HabitViewModel.Companion
                .queryAchievementSync("HABIT_DO_YOGA", System.currentTimeMillis()));
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void timeChangeResetsAllOpenAlarms() {
        SMReminder reminder = storeReminder("classic_seven_day_challenge", 9, 15, false);
        // Saving a reminder does not schedule anything; any alarm found after the service runs
        // comes from the time-change handling.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        // The receiver does not schedule alarms itself for a clock change but starts
        // SyncReminderService.
        new ReminderAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(SyncReminderService.class.getName(), serviceIntent.getComponent().getClassName());

        // onGetIntent is called directly so the service does its work synchronously inside the
        // test.
        SyncReminderService service = org.robolectric.Robolectric.buildService(SyncReminderService.class, serviceIntent).create().get();
        service.onGetIntent(serviceIntent);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The scheduled intent carries the reminder's id as a string extra, which ties the new
        // alarm to the reminder that was stored.
        assertEquals(String.valueOf(reminder.get_id()), shadowOf(alarm.operation).getSavedIntent()
                .getStringExtra("daltedex.sevenmins.sport.notification.reminder_id"));
        assertEquals(9, at(alarm.triggerAtTime).get(Calendar.HOUR_OF_DAY));
    }
}
