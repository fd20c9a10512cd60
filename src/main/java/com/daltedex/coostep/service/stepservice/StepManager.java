/*
 * Keeps today's StepRecord in memory and drives it from StepCounter callbacks. onSteps adds the
 * steps, splits them by screen state, extends the active time, recomputes distance and calories,
 * stores the record, checks the goal and schedules a dispatch. loadTodayRecord handles a date
 * change by saving the old record and loading or starting the new one. The mutating methods are
 * synchronized on the instance, listener calls are posted to the main thread, and init must run
 * first to attach the sensor callback.
 */
package com.daltedex.coostep.service.stepservice;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.coostep.step.bean.StepGoal;
import com.daltedex.coostep.step.bean.StepRecord;
import com.daltedex.coostep.step.data.StepRepository;
import com.daltedex.coostep.utils.DateHelper;
import com.daltedex.coostep.utils.MainThreadHandler;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Today's step record: counts the steps StepCounter reports, works out calories, distance and
 * active time, watches the goal and stores the record. Listeners are told on the main thread.
 */
public class StepManager implements StepCounter.Callback {

    private static final String PREFS = "coostep";
    private static final String KEY_HEIGHT = "user_height";
    private static final String KEY_WEIGHT = "user_weight";
    private static final float DEFAULT_HEIGHT = 170f;
    private static final float DEFAULT_WEIGHT = 65f;
    /** Steps further apart than this do not add to the active time. */
    private static final long MAX_STEP_GAP = 10 * 1000L;

    private static final StepManager INSTANCE = new StepManager();

    /**
     * Copy-on-write, so the main thread can iterate while other threads add or remove listeners,
     * without ConcurrentModificationException.
     */
    private final List<StepUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final MainThreadHandler mainHandler = new MainThreadHandler();
    private Context context;
    private StepRecord todayRecord;
    /**
     * Today's active time in ms; the stored string keeps only whole minutes, so any seconds are
     * lost when a record is reloaded.
     */
    private long activeMillis;
    private long lastStepTime;
    private boolean screenOn = true;
    private int inScreenSteps;
    private int outScreenSteps;

    public static StepManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // A different application context drops the cached record, so the next load reads it from
        // the database.
        if (this.context != context.getApplicationContext()) {
            todayRecord = null;
        }
        this.context = context.getApplicationContext();
        StepCounter.getInstance().setCallback(this);
        StepCounter.getInstance().registerSensor(this.context);
    }

    public void addStepListener(StepDataListener listener) {
        addListener(listener);
    }

    public void removeStepListener(StepDataListener listener) {
        removeListener(listener);
    }

    public void registerListener(StepDataListener listener) {
        addListener(listener);
    }

    public void unregisterListener(StepDataListener listener) {
        removeListener(listener);
    }

    public void addListener(StepUpdateListener listener) {
        // Duplicates are ignored, so a listener gets one callback per dispatch; addStepListener
        // and registerListener both end up here.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StepUpdateListener listener) {
        listeners.remove(listener);
    }

    /** Today's record, read from the database (or started) when the day has changed. */
    public synchronized StepRecord loadTodayRecord() {
        String today = DateHelper.getTodayDate();
        // The stored date is compared with the current one, so the first call after midnight moves
        // to the new day.
        if (todayRecord != null && today.equals(todayRecord.getRecordDate())) {
            return todayRecord;
        }
        if (todayRecord != null) {
            // The finished day is stored before it is replaced, so its last steps are kept.
            StepRepository.saveRecord(todayRecord);
        }
        StepRecord record = StepRepository.getRecord(today);
        if (record == null) {
            record = new StepRecord();
            record.setRecordDate(today);
            // A new day takes the current goal as its target, while an existing record keeps its
            // own target.
            record.setTargetStep(StepRepository.getCurrentGoal().getStepTarget());
            record.setmActiveTime("0:00");
        }
        todayRecord = record;
        // For example, "2:05" parses to (2*60+5)*60000 = 7,500,000 ms.
        activeMillis = parseActiveTime(record.getmActiveTime());
        // Zeroing lastStepTime stops the gap since the previous day's last step from counting; the
        // screen split is not stored, so it starts again.
        lastStepTime = 0;
        inScreenSteps = 0;
        outScreenSteps = 0;
        dispatchCurrentStep();
        return todayRecord;
    }

    public synchronized void saveStepRecord() {
        if (todayRecord != null) {
            StepRepository.saveRecord(todayRecord);
        }
    }

    public synchronized boolean isCurrentDate(String date) {
        return todayRecord != null && date != null && date.equals(todayRecord.getRecordDate());
    }

    /** 3: screen off (the record is stored), 1: user unlocked. */
    public synchronized void onScreenEvent(int event) {
        // Event codes other than 3 and 1 are ignored.
        if (event == 3) {
            screenOn = false;
            saveStepRecord();
        } else if (event == 1) {
            screenOn = true;
        }
    }

    /** Height in cm and weight in kg, for distance and calories. */
    public synchronized void setUserHeightWeight(float height, float weight) {
        prefs().edit().putFloat(KEY_HEIGHT, height).putFloat(KEY_WEIGHT, weight).apply();
        if (todayRecord != null) {
            updateRecord();
            dispatchCurrentStep();
        }
    }

    public synchronized void setStepTarget(int oldStepTarget, int newStepTarget) {
        StepRepository.setCurrentGoal(newStepTarget);
        // loadTodayRecord may move to the new day first, so the new target lands on today's
        // record.
        loadTodayRecord().setTargetStep(newStepTarget);
        saveStepRecord();
        // A target set below today's count fires the achievement right away, once.
        checkTarget();
        dispatchCurrentStep();
    }

    public void refresh() {
        dispatchCurrentStep();
    }

    /** Tells every listener today's numbers (on the main thread). */
    public void dispatchCurrentStep() {
        mainHandler.runOnMainThread(this::dispatch);
    }

    @Override
    public synchronized void onSteps(int steps) {
        // Loading first means steps taken after midnight go into the new day's record.
        StepRecord record = loadTodayRecord();
        record.setTotalStep(record.getTotalStep() + steps);
        if (screenOn) {
            inScreenSteps += steps;
        } else {
            outScreenSteps += steps;
        }
        long now = System.currentTimeMillis();
        // For example, steps at 12:00:00 and 12:00:06 add 6000 ms, while the first step of a day,
        // or one after a gap of more than 10 s, only sets lastStepTime.
        if (lastStepTime > 0 && now - lastStepTime <= MAX_STEP_GAP) {
            activeMillis += now - lastStepTime;
        }
        lastStepTime = now;
        updateRecord();
        // Every batch of steps is written to the database.
        saveStepRecord();
        checkTarget();
        dispatchCurrentStep();
    }

    @Override
    public synchronized void onAccelerate(long millis) {
        // Loading first sends time after midnight to the new day; the record is recomputed but
        // neither saved nor dispatched until the next onSteps or save.
        if (millis > 0) {
            loadTodayRecord();
            activeMillis += millis;
            updateRecord();
        }
    }

    private void updateRecord() {
        float height = prefs().getFloat(KEY_HEIGHT, DEFAULT_HEIGHT);
        float weight = prefs().getFloat(KEY_WEIGHT, DEFAULT_WEIGHT);
        // Stride about 0.415 of the height; about 1.036 kcal per kg and km walked.
        float distance = todayRecord.getTotalStep() * height * 0.415f / 100f / 1000f;
        // For example, 10,000 steps at 170 cm give 10000*170*0.415/100/1000 = 7.055 km, and at 65
        // kg that is 65*7.055*1.036, about 475 kcal.
        todayRecord.setDistance(distance);
        todayRecord.setCalories(weight * distance * 1.036f);
        long minutes = activeMillis / 60000;
        // For example, 4,530,000 ms is 75 minutes and is stored as "1:15", with the minutes
        // zero-padded.
        todayRecord.setmActiveTime(String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60));
    }

    /** The goal is reached once a day per target: crossing it, or setting it below the count. */
    private void checkTarget() {
        final StepRecord record = todayRecord;
        int target = record.getTargetStep();
        // isNotified is keyed on date and target, so each target fires at most once a day, and a
        // target of zero or less never fires.
        if (target <= 0 || record.getTotalStep() < target
                || StepRepository.isNotified(record.getRecordDate(), target)) {
            return;
        }
        // The target is marked before the task is posted, so a later call cannot fire it again
        // even before the listeners run.
        StepRepository.markNotified(record.getRecordDate(), target);
        final StepGoal achieved = StepRepository.getGoal(target);
        final StepGoal next = StepRepository.getNextGoal(target);
        // The values are copied now because the record can change before the posted task runs.
        final float calories = record.getCalories();
        final float distance = record.getDistance();
        final String date = record.getRecordDate();
        mainHandler.runOnMainThread(() -> {
            for (StepUpdateListener listener : listeners) {
                if (listener instanceof StepDataListener) {
                    ((StepDataListener) listener).onStepTargetAchieved(target, calories, distance, date, achieved, next);
                }
            }
        });
    }

    private void dispatch() {
        StepRecord record;
        int in;
        int out;
        // The record and the screen counts are read under the lock, and listeners are called after
        // it is released, so their work does not hold the instance lock.
        synchronized (this) {
            if (todayRecord == null) {
                // Nothing is sent before the first loadTodayRecord.
                return;
            }
            record = todayRecord;
            in = inScreenSteps;
            out = outScreenSteps;
        }
        int total = record.getTotalStep();
        int target = record.getTargetStep();
        // Tiers are looked up from the total, not the target, so the reached and next tiers follow
        // the count.
        StepGoal reached = StepRepository.getReachedGoal(total);
        StepGoal next = StepRepository.getNextGoal(total);
        for (StepUpdateListener listener : listeners) {
            listener.onStepUpdated(total, record.getCalories(), record.getDistance(), record.getmActiveTime(),
                    Math.max(0, target - total), target);
            listener.onGoalUpdated(total, record.getCalories(), record.getDistance(), record.getmActiveTime(), reached, next);
            if (listener instanceof StepDataListener) {
                ((StepDataListener) listener).onStepChanged(total, record.getCalories(), record.getDistance(),
                        record.getRecordDate(), in, out);
            }
        }
    }

    private static long parseActiveTime(String activeTime) {
        try {
            String[] parts = activeTime.split(":");
            // A null or malformed string, such as a record saved with no active time, gives 0 ms.
            return (Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60000;
        } catch (Exception e) {
            return 0;
        }
    }

    private android.content.SharedPreferences prefs() {
        // Before init, the application from bbase is used, so height and weight still resolve.
        return (context != null ? context : bbase.app()).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
