/*
 * Binds HabitHeaderView to a headless fragment, checks that it shows "Today 0%", completes one
 * habit through a separate HabitViewModel and expects "Today 20%". The io scheduler is swapped for
 * trampoline, so Rx io work runs at once on the calling thread. tearDown resets the plugins so the
 * swap does not carry into other tests.
 */
package daltedex.sevenmins.sport.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.presenter.HabitViewModel;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The home header's habit card, hosted by a fragment as NewWorkoutsFragment hosts it. */
@RunWith(RobolectricTestRunner.class)
public class HabitHeaderViewTest {

    @After
    public void tearDown() {
        // Clears the io handler set in the test; otherwise later tests in the same JVM would still
        // run io work on the trampoline.
        RxJavaPlugins.reset();
    }

    @Test
    public void completingAHabitTodayRaisesTheShownProgress() {
        // Must be set before the view model subscribes, because RxJavaPlugins applies the handler
        // each time Schedulers.io() is asked for.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // A fragment added with only a tag has no view. That is enough to serve as the owner
        // passed to initViewModel.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "home").commitNow();
        HabitHeaderView header = new HabitHeaderView(activity);
        header.initViewModel(fragment);
        // Runs the main-looper posts so the first value reaches the percent text before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView percent = header.findViewById(R.id.habitPercent);
        assertEquals("Today 0%", percent.getText().toString());

        // one of the five default habits done: the view model posts habitChanged
        new HabitViewModel().completeAchievement("HABIT_WORKOUT", System.currentTimeMillis()).subscribe();
        shadowOf(Looper.getMainLooper()).idle();

        // One of five habits done gives 1 / 5 = 0.2, shown as 20.
        assertEquals("Today 20%", percent.getText().toString());
    }
}
