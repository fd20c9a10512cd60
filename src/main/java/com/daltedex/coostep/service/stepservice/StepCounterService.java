/*
 * A long-running service registers itself with the StepManager singleton as a step listener and
 * relays step and goal events to one client listener on the main thread, adding a notification
 * when a goal is reached. A dynamic receiver watches screen, shutdown and clock broadcasts.
 * Screen-off records the counter in stepBaseline, screen-on compares against it, and clock events
 * reload today's record once the date moves on. Clients bind through LocalBinder or send
 * start-intent extras handled in onGetIntent. onDestroy undoes the registrations made in onCreate.
 */
package com.daltedex.coostep.service.stepservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.compat.core.service.BaseService;
import com.compat.core.service.ServiceManager;
import com.daltedex.business.bbase;
import com.daltedex.coostep.notification.StepNotificationHelper;
import com.daltedex.coostep.step.bean.StepGoal;
import com.daltedex.coostep.utils.DateHelper;
import com.daltedex.coostep.utils.MainThreadHandler;
import com.daltedex.coostep.utils.ServiceStartReporter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class StepCounterService extends BaseService implements StepDataListener {
    private static final String TAG = StepCounterService.class.getSimpleName();

    private LocalBinder binder = new LocalBinder();
    private StepDataListener stepListener;
    private BroadcastReceiver screenReceiver;
    private StepNotificationHelper notifyHelper;
    /**
     * This holds the last count forwarded to the client; -1 cannot match a real count, so the next
     * event is always delivered.
     */
    private int lastStepCount = -1;
    /**
     * True between a screen-off and the next screen-on, so the catch-up branch runs at most once
     * per screen-off period.
     */
    private boolean screenOffPending = false;
    /**
     * Counter value at the last screen-off or record load; it is written both from the io thread
     * in initStepRecord and from the receiver.
     */
    private int stepBaseline = 0;

    private MainThreadHandler mainHandler = new MainThreadHandler(Looper.getMainLooper());

    public void setUserHeightWeight(float height, float weight) {
        StepManager.getInstance().setUserHeightWeight(height, weight);
    }

    public void setStepTarget(int oldStepTarget, int newStepTarget) {
        StepManager.getInstance().setStepTarget(oldStepTarget, newStepTarget);
    }

    /**
     * Resetting lastStepCount before asking StepManager to dispatch means a newly attached
     * listener gets the current count at once, even if it equals the last one sent.
     */
    public void setStepListener(StepDataListener stepListener) {
        this.stepListener = stepListener;
        lastStepCount = -1;
        StepManager.getInstance().dispatchCurrentStep();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bbase.log(TAG, "create StepCounterService...");
        registerScreenReceiver();
        // StepManager is initialised before this service is added as its listener and before the
        // record load, so early step events already reach onStepChanged.
        StepManager.getInstance().init(this);
        StepManager.getInstance().addStepListener(this);
        initStepRecord();
        ServiceStartReporter.reportStart(getApplicationContext(), TAG);
    }


    private void initStepRecord() {
        // Loading the record and reading the counter run on the io scheduler, off the main thread.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                StepManager.getInstance().loadTodayRecord();
                stepBaseline = StepCounter.getInstance().getCurrentSteps();
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    private void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        screenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    bbase.log(TAG, "screen on --> OFF:" + stepBaseline + "CUR:" + StepCounter.getInstance().getCurrentSteps());
                    StepCounter.getInstance().registerSensor(StepCounterService.this.getApplicationContext());
                    // the hardware step counter advanced while the screen was off
                    if (StepCounter.getInstance().getSensorType() == Sensor.TYPE_STEP_COUNTER
                            && (stepBaseline < StepCounter.getInstance().getCurrentSteps()
                            && screenOffPending)) {
                        // The gap since screen-off is multiplied by 500 before it is passed to
                        // accelerate: a baseline of 1000 and a current count of 1020 give 20 * 500
                        // = 10000. The baseline is then moved up so the same gap is not applied
                        // twice.
                        long accelerateSteps = (StepCounter.getInstance().getCurrentSteps() - stepBaseline) * 500;
                        StepCounter.getInstance().accelerate(accelerateSteps);
                        stepBaseline = StepCounter.getInstance().getCurrentSteps();
                    }
                    screenOffPending = false;
                    // This runs on every screen-on, whether or not the catch-up branch applied.
                    StepManager.getInstance().saveStepRecord();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    bbase.log(TAG, "screen off --> CUR" + StepCounter.getInstance().getCurrentSteps());
                    stepBaseline = StepCounter.getInstance().getCurrentSteps();
                    screenOffPending = true;
                    StepManager.getInstance().onScreenEvent(3);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // 手机用户主动解锁屏幕
                    bbase.log(TAG, "screen unlock");
                    StepManager.getInstance().onScreenEvent(1);
                } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    bbase.log(TAG, " receive ACTION_SHUTDOWN");
                    StepManager.getInstance().saveStepRecord();
                } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    // DATE_CHANGED, TIME_CHANGED and the once-a-minute TIME_TICK all lead to the
                    // same check, so the day rollover is also examined every minute.
                    checkDateChanged();
                } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    checkDateChanged();
                } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                    checkDateChanged();
                }
            }
        };

        registerReceiver(screenReceiver, filter);
    }


    private void checkDateChanged() {
        String date = DateHelper.getTodayDate();
        // A new day triggers initStepRecord, which reloads through StepManager and resets
        // stepBaseline; on the same day nothing happens.
        if (!StepManager.getInstance().isCurrentDate(date)) {
            initStepRecord();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        bbase.log(TAG, "bind StepCounterService...");
        return binder;
    }

    @Override
    public void onStepChanged(final int stepCount, final float cal, final float distance, final String stepRecordDate,
                  final int inScreenSteps, final int outScreenSteps) {
        // The work is posted to the main thread; identical consecutive counts are not forwarded,
        // but lastStepCount is still updated.
        mainHandler.runOnMainThread(() -> {
            if (stepListener != null) {
                if (lastStepCount != stepCount) {
                    stepListener.onStepChanged(stepCount, cal, distance, stepRecordDate, inScreenSteps, outScreenSteps);
                }
                lastStepCount = stepCount;
            }
        });
    }

    @Override
    public void onStepTargetAchieved(final int limit, final float calLimit, final float distanceLimit, final String date,
                  final StepGoal achivedStepGoal, final StepGoal nextStepGoal) {
        mainHandler.runOnMainThread(() -> {
            if (stepListener != null) {
                stepListener.onStepTargetAchieved(limit, calLimit, distanceLimit, date, achivedStepGoal, nextStepGoal);
            }
            // The notification uses the reached goal's target when one is supplied and falls back
            // to limit otherwise; it is shown even when no client listener is set.
            showStepNotification(limit, calLimit, distanceLimit, date, achivedStepGoal != null ? achivedStepGoal.getStepTarget() : limit);
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bbase.log(TAG, "unbind StepCounterService...");
        return super.onUnbind(intent);
    }

    private void showStepNotification(int limit, float calLimit, float distanceLimit, String date, int stepTarget) {
        // The helper is created on the first achievement and reused afterwards; onDestroy destroys
        // it only if it was created.
        if (notifyHelper == null) {
            notifyHelper = new StepNotificationHelper(getApplicationContext());
            notifyHelper.init();
        }
        notifyHelper.update(limit, stepTarget, calLimit, distanceLimit, date);
    }

    @Override
    public void onGetIntent(Intent intent) {
        if (intent != null) {
            // Each pair is applied only when both of its extras are present; the defaults of 0 are
            // used only if an extra holds another type.
            if (intent.hasExtra("UserHeight") && intent.hasExtra("UserWeight")) {
                setUserHeightWeight(intent.getFloatExtra("UserHeight", 0.0F),
                        intent.getFloatExtra("UserWeight", 0.0F));
            }
            if (intent.hasExtra("oldStepTarget") && intent.hasExtra("newStepTarget")) {
                setStepTarget(intent.getIntExtra("oldStepTarget", 0),
                        intent.getIntExtra("newStepTarget", 0));
            }
        }
    }

    @Override
    public int onGetStartMode(Intent intent) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        bbase.log(TAG, "destroy StepCounterService...");
        // Unregistering from StepManager first stops new events from arriving while the rest is
        // torn down.
        StepManager.getInstance().removeStepListener(this);
        stepListener = null;
        if (mainHandler != null) {
            mainHandler.cancel(null);
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps that from stopping the remaining teardown.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceManager.getInstance().onServiceDestroy(this, StepCounterService.class);
        if (notifyHelper != null) {
            notifyHelper.destroy();
        }
        super.onDestroy();
    }


    public class LocalBinder extends Binder {
        /**
         * Returns this instance so clients in the same process can call its public methods
         * directly.
         */
        public StepCounterService getService() {
            return StepCounterService.this;
        }
    }

}
