/*
 * Checks that CalenderActivity, opened for the HABIT_WORKOUT reminder, counts a day finished with
 * its finish button and then disables that button. RxJava io work runs on the trampoline
 * scheduler, so it completes on the calling thread, and idling the main looper then delivers
 * results to the views. Achievement and reminder rows are cleared first, so the total starts at 0.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.model.SMAchievement;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class CalenderActivityTest {

    @Before
    public void setUp() {
        // Must be set before the activity is built. tearDown resets it so the handler does not
        // reach later tests, since Robolectric keeps static state from one test to the next.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMAchievement.class);
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMReminder.class);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void finishingTodayCountsItAndMarksTheDay() {
        // Saved before launch so the list shows one alarm row for the habit.
        SMDataHelper.getInstance().getLiteOrm().save(new SMReminder("HABIT_WORKOUT", System.currentTimeMillis(), true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalenderActivity.class)
                .putExtra("EXTRA_REMINDER_ID", "HABIT_WORKOUT");
        CalenderActivity activity = Robolectric.buildActivity(CalenderActivity.class, intent).setup().get();
        // Runs what the io work posted back to the main thread before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // the habit's alarm plus the add row
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("0", ((TextView) activity.findViewById(R.id.totalTextView)).getText().toString());
        assertTrue(activity.findViewById(R.id.finishBtn).isEnabled());

        // After the click the total must read 1, the button must be disabled and exactly one
        // complete SMAchievement must exist.
        activity.findViewById(R.id.finishBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", ((TextView) activity.findViewById(R.id.totalTextView)).getText().toString());
        assertFalse(activity.findViewById(R.id.finishBtn).isEnabled());
        List<SMAchievement> done = SMDataHelper.getInstance().getLiteOrm().query(SMAchievement.class);
        assertEquals(1, done.size());
        assertTrue(done.get(0).isComplete);
    }
}
