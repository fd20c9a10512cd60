/*
 * Checks HabitViewModel's habit reminders and achievements against the LiteOrm tables. setUp
 * replaces the RxJava IO scheduler with trampoline, so work meant for IO runs on the calling
 * thread, and it empties both tables. first subscribes to a Flowable, idles the main looper so
 * results observed on the main thread are delivered, and returns the first item. alarmCount reads
 * the AlarmManager shadow to see which alarms the view model scheduled or cancelled.
 */
package daltedex.sevenmins.sport.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.model.SMAchievement;
import io.reactivex.Flowable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class HabitViewModelTest {

    private HabitViewModel viewModel;

    @Before
    public void setUp() {
        // With trampoline as the IO scheduler, the database work runs inside subscribe, so a
        // single idle of the main looper is enough to receive results; tearDown resets the plugins
        // so that other tests get the real schedulers.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMReminder.class);
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMAchievement.class);
        viewModel = new HabitViewModel();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** The first item the flow delivers on the main thread. */
    private static <T> T first(Flowable<T> flow) {
        List<T> items = new ArrayList<>();
        flow.subscribe(items::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Throws IndexOutOfBoundsException if the flow delivered nothing after the idle, which
        // fails the test.
        return items.get(0);
    }

    private static int alarmCount() {
        AlarmManager am = (AlarmManager) bbase.app().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getScheduledAlarms().size();
    }

    @Test
    public void firstQueryStoresTheDefaultHabitsWithTodaysRecordAndAlarms() {
        // The first query on empty tables stores 5 default habits, each with a reminder and
        // today's achievement that is not complete, and schedules their alarms.
        List<Pair<SMAchievement, SMReminder>> today = first(viewModel.queryRemindersByTime(false));

        assertEquals(5, today.size());
        assertEquals(5, SMDataHelper.getInstance().getLiteOrm().query(SMReminder.class).size());
        for (Pair<SMAchievement, SMReminder> pair : today) {
            assertTrue(pair.getSecond().getP_id().startsWith("HABIT_"));
            assertEquals(pair.getSecond().getP_id(), pair.getFirst().getP_id());
            assertFalse(pair.getFirst().isLogicalComplete());
        }
        int alarms = alarmCount();
        // Counted as at least 5 because one habit may have more than one alarm; the exact count is
        // kept to check the toggle below.
        assertTrue(alarms >= 5);

        // Only once: a second query adds nothing
        assertEquals(5, first(viewModel.queryRemindersByTime(false)).size());
        assertEquals(5, SMDataHelper.getInstance().getLiteOrm().query(SMReminder.class).size());

        // Switching a habit's reminders off takes their alarms away
        first(viewModel.toggleAllReminderByName("HABIT_WORKOUT", false));
        assertEquals(alarms - 1, alarmCount());
        assertFalse(first(viewModel.queryRemindersByName("HABIT_WORKOUT")).get(0).isOpen());
    }

    @Test
    public void completingAHabitOnTwoDaysCountsTheStreak() {
        long now = System.currentTimeMillis();
        // 86,400,000 ms is one day, so the habit is completed yesterday and today, which is a run
        // of 2 consecutive days.
        first(viewModel.completeAchievement("HABIT_MEDITATE", now - 86400000L));
        SMAchievement done = first(viewModel.completeAchievement("HABIT_MEDITATE", now));
        assertTrue(done.isLogicalComplete());

        assertEquals(2, first(viewModel.queryAchievementsByName("HABIT_MEDITATE")).size());
        assertEquals(2, viewModel.getTotalDays("HABIT_MEDITATE"));
        assertEquals(2, viewModel.getCurrentDays("HABIT_MEDITATE"));
        assertEquals(2, viewModel.getLongestDays("HABIT_MEDITATE"));
        // The total is also written to SharePreUtils under the habit id followed by "_TOTAL_DAYS".
        assertEquals(2, SharePreUtils.getInstance().getInt("HABIT_MEDITATE_TOTAL_DAYS", 0));
    }
}
