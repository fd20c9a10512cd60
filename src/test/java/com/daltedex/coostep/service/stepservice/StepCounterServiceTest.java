/*
 * Runs the step counter service against a step counter sensor added through the shadow sensor
 * manager. startService launches the service as the launcher would, builds it from the recorded
 * start intent and waits for today's record. counterReads sends one cumulative reading and runs
 * the main-looper work it posts. The tests check three things: only the difference between
 * readings is added to today's total, and lowering the goal below today's count opens the
 * goal-reached screen, whose close leads to the detail page. Closing that screen mid-animation
 * starts the detail page exactly once.
 */
package com.daltedex.coostep.service.stepservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import com.compat.service.start.ServiceLauncher;
import com.daltedex.coostep.R;
import com.daltedex.coostep.step.data.StepRepository;
import com.daltedex.coostep.utils.DateHelper;
import com.daltedex.coostep.views.StepAchieveNotifyActivity;
import com.daltedex.coostep.views.StepDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

/** Step counting from the service start on, fed by the host's step counter sensor. */
@RunWith(RobolectricTestRunner.class)
public class StepCounterServiceTest {

    private Application app;
    private SensorManager sensorManager;
    private Sensor counter;

    /**
     * The sensor is added before any service starts, so a service started in a test can find a
     * step counter.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager).addSensor(counter);
    }

    /** Starts the service the way the keep-alive job does and waits for today's record. */
    static ServiceController<StepCounterService> startService(Application app) throws InterruptedException {
        ServiceLauncher.getInstance().start(app, StepCounterService.class);
        // Robolectric only records the launcher's start, so the intent is taken from the shadow
        // and the service is built from it by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(StepCounterService.class.getName(), intent.getComponent().getClassName());
        ServiceController<StepCounterService> controller =
                Robolectric.buildService(StepCounterService.class, intent).create().startCommand(0, 1);
        // Polls up to 250 × 20 ms, about 5 seconds, until StepManager holds today's date. After
        // the limit, the method carries on anyway.
        for (int i = 0; i < 250 && !StepManager.getInstance().isCurrentDate(DateHelper.getTodayDate()); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The value is the sensor's running total, not an increment.
     */
    static void counterReads(SensorManager sensorManager, Sensor counter, float steps) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{steps}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sensorStepsAreCountedAndStored() throws Exception {
        ServiceController<StepCounterService> service = startService(app);
        int before = StepManager.getInstance().loadTodayRecord().getTotalStep();
        // Readings of 1000 and then 1050 add 1050 − 1000 = 50 to the starting total, so the first
        // reading serves only as a base.
        counterReads(sensorManager, counter, 1000);
        counterReads(sensorManager, counter, 1050);
        service.destroy();

        assertEquals(before + 50, StepRepository.getRecord(DateHelper.getTodayDate()).getTotalStep());
        // A positive step count gives a positive distance.
        assertTrue(StepRepository.getRecord(DateHelper.getTodayDate()).getDistance() > 0);
    }

    @Test
    public void aGoalBelowTheCountOpensTheGoalScreen() throws Exception {
        ServiceController<StepCounterService> service = startService(app);
        counterReads(sensorManager, counter, 2000);
        counterReads(sensorManager, counter, 2100);
        int steps = StepManager.getInstance().loadTodayRecord().getTotalStep();

        // The same service gets start id 2 and a new goal of steps − 10, which is already met, so
        // the goal-reached screen should start.
        service.withIntent(new Intent(app, StepCounterService.class)
                .putExtra("oldStepTarget", 5000).putExtra("newStepTarget", steps - 10)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertNotNull(screen);
        assertEquals(StepAchieveNotifyActivity.class.getName(), screen.getComponent().getClassName());
        // The screen is built from the recorded intent, so its extras carry the goal shown in the
        // daily text.
        StepAchieveNotifyActivity activity = Robolectric.buildActivity(StepAchieveNotifyActivity.class, screen).setup().get();
        assertEquals(app.getString(R.string.step_achivement_daily_steps, steps - 10),
                ((TextView) activity.findViewById(R.id.tv_step_achive_daily)).getText().toString());

        // Closing the goal screen leads to the detail page.
        activity.findViewById(R.id.imgv_step_achive_close).performClick();
        assertEquals(StepDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheGoalScreenDuringItsAnimationOpensTheDetailOnce() {
        // frames wait for the clock, so the 2 s animation is still running at the close
        ShadowChoreographer.setPaused(true);
        // The goal comes in the STEPTARGET extra, 2000 here.
        Intent screen = new Intent(app, StepAchieveNotifyActivity.class).putExtra("STEPTARGET", 2000);
        ActivityController<StepAchieveNotifyActivity> controller = Robolectric.buildActivity(StepAchieveNotifyActivity.class, screen).setup();
        // Half a second into the two-second animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        controller.get().findViewById(R.id.imgv_step_achive_close).performClick();
        // The activity is torn down before its animation could finish.
        controller.pause().stop().destroy();
        // Runs past the animation's end, so any start the animation would trigger has had its
        // chance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(StepDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second start, such as one from the animation's end, would show up here.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
