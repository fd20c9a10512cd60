/*
 * Drives the unlock broadcast that opens the step report. The test first runs the welcome flow,
 * turns on the experiment group and marks the process as background. It sets the wall clock to
 * 12:30 and stores today's step record. The first unlock must start StepReportActivity showing the
 * stored steps. A second unlock in the same slot must not start it again.
 */
package daltedex.sevenmins.sport.dailyreport.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.daltedex.coostep.step.bean.StepRecord;
import com.daltedex.coostep.step.data.StepRepository;
import com.daltedex.coostep.utils.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Collections;

import daltedex.sevenmins.sport.AppConfig;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.WelcomeActivityTest;
import daltedex.sevenmins.sport.bbase.AbTestHelper;

/** The walking report on unlock: shown once in an open slot, with today's steps. */
@RunWith(RobolectricTestRunner.class)
// instrumented, so that the task reads the clock the test sets
@Config(instrumentedPackages = "daltedex.sevenmins.sport.dailyreport.step")
public class StepReportTaskTest {

    @Test
    public void anUnlockInAnOpenHourShowsTheReportOnceForThatSlot() throws Exception {
        // The application object receives the broadcasts, and its shadow records the activities
        // they start.
        Application app = RuntimeEnvironment.getApplication();
        // the first run: the user agrees to the consent view on the welcome screen
        WelcomeActivityTest.launch();
        // report experiment on, app in the background
        AbTestHelper.switchGroup("step_report_toggle");
        // The config is reloaded after the group switch so the report toggle is read with the new
        // group.
        AppConfig.load();
        // The only running process is this app at IMPORTANCE_CACHED, so any importance check sees
        // it as in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // 12:30 today is passed to SystemClock, which the instrumented task package reads as its
        // current time.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
        // Today's record holds 1234 of a 5000 target, and the report must show 1234.
        StepRecord record = new StepRecord();
        record.setRecordDate(DateHelper.getTodayDate());
        record.setTotalStep(1234);
        record.setTargetStep(5000);
        StepRepository.saveRecord(record);

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idling delivers the broadcast and runs whatever the receiver posts before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(app).getNextStartedActivity();
        assertNotNull(report);
        assertEquals(StepReportActivity.class.getName(), report.getComponent().getClassName());

        StepReportActivity activity = Robolectric.buildActivity(StepReportActivity.class, report).setup().get();
        // A second idle lets the report finish any posted loading before the step count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", ((TextView) activity.findViewById(R.id.step_number)).getText().toString());

        // A second unlock at the same clock time falls in the same slot. Either nothing starts, or
        // something other than the report does.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertTrue(again == null || !StepReportActivity.class.getName().equals(again.getComponent().getClassName()));
    }
}
