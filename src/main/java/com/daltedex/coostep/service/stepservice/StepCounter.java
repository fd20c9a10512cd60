package com.daltedex.coostep.service.stepservice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Owns the step sensor: the hardware step counter, or the step detector where there is none.
 * New steps go to the callback (StepManager).
 */
public class StepCounter implements SensorEventListener {

    interface Callback {
        void onSteps(int steps);

        /** Active time (ms) of steps the sensor delivered in one batch. */
        void onAccelerate(long activeMillis);
    }

    private static final StepCounter INSTANCE = new StepCounter();

    private SensorManager sensorManager;
    private int sensorType = -1;
    /** The counter's reading (steps since boot), or the steps detected since the first register. */
    private int currentSteps;
    private boolean hasReading;
    private Callback callback;

    public static StepCounter getInstance() {
        return INSTANCE;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * (Re)registers; the last counter reading is kept, so steps taken meanwhile still count. A new
     * sensor service (a new process) starts from a new baseline.
     */
    public synchronized void registerSensor(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            hasReading = hasReading && sensorManager == manager;
        }
        sensorManager = manager;
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        sensorType = sensor == null ? -1 : sensor.getType();
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public int getSensorType() {
        return sensorType;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public void accelerate(long activeMillis) {
        if (callback != null) {
            callback.onAccelerate(activeMillis);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int steps;
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                int reading = (int) event.values[0];
                // The first reading is the baseline; a smaller reading means the device restarted.
                steps = !hasReading ? 0 : reading >= currentSteps ? reading - currentSteps : reading;
                currentSteps = reading;
                hasReading = true;
            } else {
                steps = (int) event.values[0];
                currentSteps += steps;
            }
        }
        if (steps > 0 && callback != null) {
            callback.onSteps(steps);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
