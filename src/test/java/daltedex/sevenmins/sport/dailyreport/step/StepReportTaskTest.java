package daltedex.sevenmins.sport.dailyreport.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import java.util.Calendar;

import daltedex.sevenmins.sport.R;

/** The walking report on unlock: shown once in an open slot, with today's steps. */
@RunWith(RobolectricTestRunner.class)
public class StepReportTaskTest {

    @Test
    public void anUnlockInAnOpenHourShowsTheReportOnceForThatSlot() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
        StepRecord record = new StepRecord();
        record.setRecordDate(DateHelper.getTodayDate());
        record.setTotalStep(1234);
        record.setTargetStep(5000);
        StepRepository.saveRecord(record);

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(app).getNextStartedActivity();
        assertNotNull(report);
        assertEquals(StepReportActivity.class.getName(), report.getComponent().getClassName());

        StepReportActivity activity = Robolectric.buildActivity(StepReportActivity.class, report).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", ((TextView) activity.findViewById(R.id.step_number)).getText().toString());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertTrue(again == null || !StepReportActivity.class.getName().equals(again.getComponent().getClassName()));
    }
}
