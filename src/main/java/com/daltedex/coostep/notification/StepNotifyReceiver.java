/*
 * Handles the achievement broadcast: when the intent carries both a StepRecord and a positive step
 * target, it launches the achievement screen with those two values, and for every broadcast of
 * that action it logs the notification through StepLogger.
 */
package com.daltedex.coostep.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.bbase;
import com.daltedex.coostep.service.stepservice.StepLogger;
import com.daltedex.coostep.step.bean.StepRecord;
import com.daltedex.coostep.views.StepAchieveNotifyActivity;

/**
 * Opens the step achievement screen when a step target has been reached.
 */
public class StepNotifyReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = StepNotifyReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }
        // Any other action is ignored, with no activity start and no StepLogger entry.
        if (intent.getAction().equals("com.daltedex.coostep.notification.achive")) {
            StepRecord record = null;
            int stepTarget = 0;
            if (intent.hasExtra("STEPRECORD")) {
                record = (StepRecord) intent.getSerializableExtra("STEPRECORD");
            }
            if (intent.hasExtra("STEPTARGET")) {
                stepTarget = intent.getIntExtra("STEPTARGET", 0);
            }
            // A missing record or a target of 0, the default when the extra is absent, skips the
            // launch but still reaches the log below.
            if (record != null && stepTarget > 0) {
                Intent intent1 = new Intent(context, StepAchieveNotifyActivity.class);
                // A receiver's context is not an activity, so starting an activity from it
                // requires a new task.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("STEPRECORD", record);
                intent1.putExtra("STEPTARGET", stepTarget);
                context.startActivity(intent1);

                bbase.log(LOG_TAG, "start step achivement activity, stepTarget: " + stepTarget);
            }
            StepLogger.logAchieveNotify(LOG_TAG, stepTarget);
        }
    }
}
