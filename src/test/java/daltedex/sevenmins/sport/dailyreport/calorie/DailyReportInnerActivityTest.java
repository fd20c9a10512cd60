/*
 * Opens the daily calorie report the way the home card does, checks the empty-day figures it
 * shows, and checks that tapping the list closes it.
 */
package daltedex.sevenmins.sport.dailyreport.calorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daltedex.sevenmins.sport.R;

@RunWith(RobolectricTestRunner.class)
public class DailyReportInnerActivityTest {

    @Test
    public void dailyCardOpensTheReportAndCloseLeavesIt() {
        // A bare Activity is enough as the caller, because the test only reads the intent that
        // start() fires from it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // as the home daily card does
        DailyReportInnerActivity.start(home, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DailyReportInnerActivity.class.getName(), intent.getComponent().getClassName());

        DailyReportInnerActivity report = Robolectric.buildActivity(DailyReportInnerActivity.class, intent).setup().get();
        // no workout today: 0 of the one workout a day, and the prompt to go and do one
        assertEquals("0", ((TextView) report.findViewById(R.id.tv_daily_report_work_curwork)).getText().toString());
        assertEquals(report.getString(R.string.daily_report_goto_workout),
                ((TextView) report.findViewById(R.id.tv_goto_app)).getText().toString());

        // A click on the report list finishes the screen, so isFinishing() turns true without any
        // further looper work.
        report.findViewById(R.id.lv_daily_report).performClick();
        assertTrue(report.isFinishing());
    }
}
