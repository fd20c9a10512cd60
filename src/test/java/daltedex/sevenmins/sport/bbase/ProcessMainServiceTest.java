/*
 * Checks two daily polling paths of the main-process service. The first test binds the service
 * through its AIDL stub and calls the daily poll twice. It expects one referrer broadcast and
 * today's yyyyMMdd stored. The second test shifts the default time zone so the local hour is 21
 * and marks the last activity over three days ago. It then launches the app to get the half-hourly
 * alarm and fires that alarm twice, expecting one come-back notification and the polling counters
 * set. The original zone is restored in finally.
 */
package daltedex.sevenmins.sport.bbase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.daltedex.business.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.activity.WelcomeActivityTest;

@RunWith(RobolectricTestRunner.class)
public class ProcessMainServiceTest {

    /**
     * Counts the broadcasts carrying the referrer action, and asserts that each one is limited to
     * this app's package.
     */
    private static int referrerBroadcasts(Application app) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.daltedex.bbase.UPDATE_REFERRER_BROADCAST".equals(intent.getAction())) {
                assertEquals(app.getPackageName(), intent.getPackage());
                n++;
            }
        }
        return n;
    }

    @Test
    public void boundClientAsksForTheDailyReferrerUpdateOncePerDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // onBind is called directly on a created service; asInterface turns the returned binder
        // into the IProcessMain proxy.
        IBinder binder = Robolectric.buildService(ProcessMainService.class).create().get()
                .onBind(new Intent(app, ProcessMainService.class));
        IProcessMain main = IProcessMain.Stub.asInterface(binder);

        // Two calls on the same day must still give one broadcast, and the stored value must equal
        // today formatted as yyyyMMdd.
        main.pollingActionByDay();
        main.pollingActionByDay();

        assertEquals(1, referrerBroadcasts(app));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                SharePreUtils.getInstance().getString("bbase_polling_action_by_day", ""));
    }

    @Test
    public void pollingAt21AfterThreeIdleDaysPostsTheComeBackNotificationOnce() throws Exception {
        // a time zone in which it is now 21:xx: the polling reads the local hour
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Milliseconds since the epoch divided by 3,600,000 give whole hours; modulo 24 gives the
        // UTC hour, since the epoch starts at UTC midnight.
        int utcHour = (int) (now / 3600000L % 24);
        // The offset in hours is (21 - utcHour + 36) % 24 - 12, which ranges from -12 to 11. The
        // +36 keeps the operand positive (its minimum is 34). For utcHour 5: 52 % 24 = 4, 4 - 12 =
        // -8, and 5 - 8 = -3, which is 21 the previous day.
        TimeZone.setDefault(new SimpleTimeZone((int) (((21 - utcHour + 36) % 24 - 12) * 3600000L), "21h"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The last activity is set to three days plus one hour before now, so more than three
            // full days have passed.
            SharePreUtils.getInstance().putLong("LAST_ACTIVE_TIME", now - 3 * 86400000L - 3600000L);
            // the app's start sets the half-hourly polling; the manifest receiver takes its broadcast
            WelcomeActivityTest.launch();
            ShadowAlarmManager.ScheduledAlarm polling = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                    .getNextScheduledAlarm();
            // The half-hour interval shows that this alarm is the polling alarm set during launch.
            assertEquals(AlarmManager.INTERVAL_HALF_HOUR, polling.interval);
            // The alarm fires twice, with an idle after each send. The second firing must not post
            // another notification or move the counters again.
            polling.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            polling.operation.send();
            shadowOf(Looper.getMainLooper()).idle();

            // After the two firings, polling_day must be 1 and noah_ref_day must equal today's day
            // of the month.
            assertEquals(1, SharePreUtils.getInstance().getInt("polling_day", 0));
            assertEquals(Calendar.getInstance().get(Calendar.DATE), SharePreUtils.getInstance().getInt("noah_ref_day", -1));
            List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications();
            assertEquals(1, posted.size());
            // the three-day reminder; a tap opens Main
            Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
            // FROM_WHERE must be the string "3", not an int, for the three-day reminder.
            assertEquals("3", tap.getStringExtra("FROM_WHERE"));
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        } finally {
            // The default zone is global to the JVM, so it is put back even if an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
