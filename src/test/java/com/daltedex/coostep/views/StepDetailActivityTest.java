/*
 * Starts the step service on a shadow step counter, feeds it two readings, then opens the step
 * detail page and checks its circle texts and the goal dialog. The middle line shows today's total
 * with grouping separators, and the bottom line shows the default goal of 5000. Picking 2000 in
 * the dialog stores it as the current goal and as today's target. The bottom line then switches to
 * the done text.
 */
package com.daltedex.coostep.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.compat.service.start.ServiceLauncher;
import com.daltedex.coostep.R;
import com.daltedex.coostep.service.stepservice.StepCounterService;
import com.daltedex.coostep.service.stepservice.StepManager;
import com.daltedex.coostep.step.data.StepRepository;
import com.daltedex.coostep.utils.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import daltedex.sevenmins.sport.ViewTrees;

/** The step detail page over the running step service; the goal dialog changes the stored goal. */
@RunWith(RobolectricTestRunner.class)
public class StepDetailActivityTest {

    @Test
    public void showsTodaysStepsAndStoresTheGoalPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // Registered before the service starts, so the service can find a step counter.
        shadowOf(sensorManager).addSensor(counter);
        ServiceLauncher.getInstance().start(app, StepCounterService.class);
        // Robolectric only records the launcher's start, so the service is built from that
        // recorded intent.
        Robolectric.buildService(StepCounterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits up to about 5 seconds (250 × 20 ms) for StepManager to hold today's date.
        for (int i = 0; i < 250 && !StepManager.getInstance().isCurrentDate(DateHelper.getTodayDate()); i++) {
            Thread.sleep(20);
        }
        // Both readings are sent before the looper runs. They are 2600 apart, more than the 2000
        // goal picked later.
        for (float reading : new float[]{100, 2700}) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{reading}).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Today's total after the readings, whatever the record held before.
        int steps = StepManager.getInstance().loadTodayRecord().getTotalStep();

        StepDetailActivity activity = Robolectric.buildActivity(StepDetailActivity.class,
                new Intent(app, StepDetailActivity.class).putExtra("COMEFROMMAIN", true)).setup().get();
        // Runs the work the page posted during setup before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView mid = activity.findViewById(R.id.tv_step_cicle_mid);
        TextView bottom = activity.findViewById(R.id.tv_step_cicle_bottom);
        // "%,d" follows the default locale, so a total of 2600 reads "2,600" under an English
        // locale.
        assertEquals(String.format("%,d", steps), mid.getText().toString());
        assertEquals(app.getString(R.string.step_second_goal) + " " + app.getString(R.string.x, 5000),
                bottom.getText().toString());

        activity.findViewById(R.id.lv_step_target_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The goal choices are the radio buttons of the RadioGroup found in the dialog's view
        // tree.
        ViewGroup group = ViewTrees.find(dialog.getWindow().getDecorView(), RadioGroup.class);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // Matches the label formatted the same way, "2,000" under an English locale. If
            // nothing matches, no button is clicked and the goal checks below fail.
            if (button.getText().toString().equals(String.format("%,d", 2000))) {
                button.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2000, StepRepository.getCurrentGoal().getStepTarget());
        assertEquals(2000, StepRepository.getRecord(DateHelper.getTodayDate()).getTargetStep());
        // The total already exceeds 2000, so the done text replaces the goal line.
        assertEquals(app.getString(R.string.step_second_goal_done), bottom.getText().toString());
    }
}
