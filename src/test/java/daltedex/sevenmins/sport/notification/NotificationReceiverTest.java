/*
 * Checks the buttons of the course reminder notification by calling NotificationReceiver directly.
 * Before each test a reminder is posted under NOTIFY_ID, so a later null lookup shows that the
 * receiver removed it. button builds the intent a notification button would send, with an action
 * that carries the package prefix and the extras the receiver reads. The snooze test then fires
 * the alarm that was scheduled and checks that the notification comes back.
 */
package daltedex.sevenmins.sport.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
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

import daltedex.sevenmins.sport.activity.ThirtyDaysActivity;
import daltedex.sevenmins.sport.alarm.AlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private static final int NOTIFY_ID = 2868;
    private static final String PROGRAM = "classic_seven_day_challenge";

    private Application app;
    private NotificationManager notificationManager;

    /**
     * The assertNotNull here makes sure the notification exists at the start, so the assertNull
     * checks in the tests really show a removal.
     */
    @Before
    public void showReminder() {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.showStartNotification(app, "Classic", NOTIFY_ID, PROGRAM, "course_reminder");
        assertNotNull(shadowOf(notificationManager).getNotification(NOTIFY_ID));
    }

    private Intent button(String action) {
        Intent intent = new Intent(app, NotificationReceiver.class);
        // The action is the package prefix followed by the button name, for example
        // "daltedex.sevenmins.sport.notification.start".
        intent.setAction("daltedex.sevenmins.sport.notification." + action);
        intent.putExtra("NOTIFACTION_ID", NOTIFY_ID);
        intent.putExtra("NOTIFICATION_TYPE", "Classic");
        intent.putExtra("PROGRAM_ID", PROGRAM);
        intent.putExtra("FROM_WHERE", "course_reminder");
        intent.putExtra("IS_SNOOZED", false);
        return intent;
    }

    @Test
    public void startOpensTheChallengeAndRemovesTheNotification() {
        new NotificationReceiver().onReceive(app, button("start"));

        assertNull(shadowOf(notificationManager).getNotification(NOTIFY_ID));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ThirtyDaysActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PROGRAM, started.getStringExtra("PROGRAM_ID"));
        // The started challenge is flagged to return to MainActivity.
        assertTrue(started.getBooleanExtra("BACK_TO_MAINACTIVITY", false));
    }

    @Test
    public void snoozeRemovesTheNotificationAndShowsItAgainLater() throws Exception {
        // The time is taken before onReceive, so before + SNOOZE_DELAY_MS is a lower bound for any
        // trigger time the receiver computes.
        long before = System.currentTimeMillis();
        new NotificationReceiver().onReceive(app, button("snooze"));

        assertNull(shadowOf(notificationManager).getNotification(NOTIFY_ID));
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + AlarmScheduler.SNOOZE_DELAY_MS);

        // the snooze alarm goes off
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(notificationManager).getNotification(NOTIFY_ID));
    }
}
