/*
 * Reacts to screen unlock and to system-dialog closes caused by the home key or a full-screen
 * gesture. For each such event it builds a list holding a step report task and then a calorie
 * report task, and hands that list to a new PipelineExecutor, which it starts. createIntentFilter
 * supplies the two actions to register the receiver for. Both handlers share the tasks list and
 * the executor field and rebuild them on every event, so a new event replaces the reference to the
 * previous pipeline.
 */
package daltedex.sevenmins.sport.refactoring.presentation.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.common.piplineExecutor.PipelineExecutor;
import daltedex.sevenmins.sport.common.piplineExecutor.PipelineTask;
import daltedex.sevenmins.sport.dailyreport.calorie.CalorieReportActivity;
import daltedex.sevenmins.sport.dailyreport.calorie.CalorieReportTask;
import daltedex.sevenmins.sport.dailyreport.step.StepReportTask;

import java.util.ArrayList;

public class GlobalBroadcastReceiver extends BroadcastReceiver {

    /**
     * Values compared against the "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS in onReceive.
     */
    public static final String HOME_KEY_REASON = "homekey";

    public static final String RECENT_APPS_REASON = "recentapps";

    public static final String FS_GESTURE_REASON = "fs_gesture";

    private static final String LOG_TAG = GlobalBroadcastReceiver.class.getSimpleName() + CalorieReportActivity.tagPrefix;

    PipelineExecutor pipelineExecutor;
    ArrayList<PipelineTask> tasks = new ArrayList<>();


    /**
     * Only these two actions reach onReceive; any other action, or a null action, is ignored
     * there.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        //屏幕解锁
        filter.addAction(Intent.ACTION_USER_PRESENT);
        //home键
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (TextUtils.equals(action, Intent.ACTION_USER_PRESENT)) {
            bbase.loge("Frank", "unlock screen");
            runUnlockTasks(context);
        } else if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // The close-dialogs broadcast also arrives for other reasons, so only the home-key or
            // gesture reason triggers the tasks. A broadcast without a reason extra does nothing.
            String reason = intent.getStringExtra("reason");
            if (reason != null) {
                bbase.logv(LOG_TAG, "onReceive: " + reason);
                if (HOME_KEY_REASON.equals(reason) || FS_GESTURE_REASON.equals(reason)) {
                    bbase.loge("Frank", "press home");
                    runPressHomeTasks(context);
                }
            }
        }
    }

    private void runUnlockTasks(Context context) {
        // Clearing the shared list first stops tasks left from an earlier event from being queued
        // again with the new ones.
        tasks.clear();
        pipelineExecutor = null;
        tasks.add(new StepReportTask(context, StepReportTask.TaskSource.UNLOCK_SCREEN));
        tasks.add(new CalorieReportTask(context, CalorieReportTask.TaskSource.UNLOCK_SCREEN));
        pipelineExecutor = new PipelineExecutor(tasks, null);
        pipelineExecutor.execute();
    }

    private void runPressHomeTasks(Context context) {
        tasks.clear();
        pipelineExecutor = null;
        tasks.add(new StepReportTask(context, StepReportTask.TaskSource.PRESS_HOME_BUTTON));
        tasks.add(new CalorieReportTask(context, CalorieReportTask.TaskSource.PRESS_HOME_BUTTON));
        pipelineExecutor = new PipelineExecutor(tasks, null);
        pipelineExecutor.execute();
    }
}
