/*
 * Checks GetHabitActivity, opened for the HABIT_WORKOUT habit with or without its alarm buttons.
 * Io work runs on the trampoline scheduler and computation work on a TestScheduler, so the
 * screen's timer moves only when the test advances it. Both handlers are reset afterwards so they
 * do not outlive the test. The reminder table is cleared so the alarm test can count exactly one
 * row.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class GetHabitActivityTest {

    /**
     * A virtual clock: its time stands still until advanceTimeBy is called.
     */
    private final TestScheduler timer = new TestScheduler();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMReminder.class);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private GetHabitActivity start(boolean alarmUi) {
        // EXTRA_ENABLE_ALARM_UI picks whether the alarm buttons are offered: false in the timer
        // test, true in the alarm test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetHabitActivity.class)
                .putExtra("EXTRA_REMINDER_ID", "HABIT_WORKOUT")
                .putExtra("EXTRA_ENABLE_ALARM_UI", alarmUi);
        GetHabitActivity activity = Robolectric.buildActivity(GetHabitActivity.class, intent).setup().get();
        // Runs what the io work posted to the main thread before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsHabitAndClosesAfterFiveSeconds() {
        GetHabitActivity activity = start(false);
        assertEquals(activity.getString(R.string.habit_workout),
                ((TextView) activity.findViewById(R.id.dialogTitleView)).getText().toString());

        // At 4 s the screen is still open and at 5 s it has finished, so the close delay is more
        // than 4 s and at most 5 s.
        timer.advanceTimeBy(4, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        timer.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmOkAddsOpenReminderForHabit() {
        GetHabitActivity activity = start(true);
        // The OK button must save an open reminder for the habit and close the screen.
        activity.findViewById(R.id.alarmOkBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<SMReminder> reminders = SMDataHelper.getInstance().getLiteOrm().query(SMReminder.class);
        assertEquals(1, reminders.size());
        assertEquals("HABIT_WORKOUT", reminders.get(0).getP_id());
        assertTrue(reminders.get(0).isOpen());
        assertTrue(activity.isFinishing());
    }
}
