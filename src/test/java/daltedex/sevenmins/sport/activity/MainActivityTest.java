/*
 * Runs MainActivity with its three bottom tabs. The first test shows the third tab, where back
 * returns to the workout tab instead of closing. The settings button opens SettingActivity, and a
 * second back finishes the activity. The second test stores a first-use time one day ahead so the
 * clock prompt shows, and its positive button opens date settings. A touch then shows a new dialog
 * and stamps LAST_SHOW_RATE_US with today.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.daltedex.business.func.permission.PermissionManager;
import com.daltedex.business.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.fragment.AchievementFragment;
import daltedex.sevenmins.sport.fragment.MeFragment;
import daltedex.sevenmins.sport.fragment.WorkoutFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the first added fragment of the given class; throwing AssertionError makes a missing
     * tab fail the test with the class name.
     */
    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    @Test
    public void tabsSwitchBackReturnsToWorkoutTabAndSettingsOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.bottomBar);
        assertEquals(3, bar.getChildCount());
        assertFalse(tab(main, WorkoutFragment.class).isHidden());
        assertTrue(tab(main, MeFragment.class).isHidden());

        bar.getChildAt(2).performClick();
        // Fragment transactions started by the click run on the main looper, so it is idled before
        // isHidden is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab(main, AchievementFragment.class).isHidden());
        assertTrue(tab(main, WorkoutFragment.class).isHidden());

        // While a tab other than workout is shown, back is expected to switch tabs and keep the
        // activity open.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab(main, WorkoutFragment.class).isHidden());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.toolbar_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With the workout tab showing, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void clockBeforeFirstUseAsksForDateSettingsAndTouchShowsDailyRatePrompt() {
        // A first-use time 86,400,000 ms (one day) after now makes the device clock look earlier
        // than the first use, which must bring up the clock dialog checked below.
        SharePreUtils.getInstance().putLong("app_first_use_time", System.currentTimeMillis() + 86400000L);
        SharePreUtils.getInstance().putBoolean(PermissionManager.KEY_FIRST_START_ASKED, true);
        // isFirstInstall is a static field, so this value stays set for any later test in the same
        // JVM.
        WelcomeActivity.isFirstInstall = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog clock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(clock.isShowing());
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Robolectric's clock starts in 1970, where a stored 0 would be "today"
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // MotionEvent times are on the uptime base, so both the down and event times come from
        // uptimeMillis.
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // A different latest dialog means the touch showed a new one instead of leaving the clock
        // prompt on top.
        assertNotSame(clock, ShadowDialog.getLatestDialog());
        long shown = SharePreUtils.getInstance().getLong("LAST_SHOW_RATE_US", 0);
        assertTrue(android.text.format.DateUtils.isToday(shown));
    }
}
