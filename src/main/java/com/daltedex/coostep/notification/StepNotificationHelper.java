/*
 * Announces that the day's step goal was reached. init fetches the notification service and, on
 * Android O and later, creates the channel that notifications there require. update packs the
 * numbers into a StepRecord, broadcasts it explicitly to StepNotifyReceiver and, when init found
 * the service, posts a notification whose tap resends the same broadcast. destroy removes the
 * notification. Calling update before init still broadcasts but posts nothing.
 */
package com.daltedex.coostep.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.daltedex.coostep.R;
import com.daltedex.coostep.step.bean.StepRecord;

/**
 * The goal-reached notice: sends the achive broadcast (StepNotifyReceiver opens the goal screen)
 * and leaves a notification that sends it again when tapped.
 */
public class StepNotificationHelper {

    public static final String ACTION_ACHIEVE = "com.daltedex.coostep.notification.achive";
    private static final String CHANNEL_ID = "step_goal";
    /**
     * Serves as both the notification id and the PendingIntent request code, so each update
     * replaces the earlier notification and its intent.
     */
    private static final int NOTIFICATION_ID = 0x5e9;

    private final Context context;
    private NotificationManager notificationManager;

    public StepNotificationHelper(Context context) {
        this.context = context;
    }

    public void init() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.step_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void update(int steps, int stepTarget, float calories, float distance, String date) {
        // The new record has no id and no active time; only the passed values reach the receiver,
        // carried as a Serializable extra.
        StepRecord record = new StepRecord();
        record.setTotalStep(steps);
        record.setTargetStep(stepTarget);
        record.setCalories(calories);
        record.setDistance(distance);
        record.setRecordDate(date);

        Intent intent = new Intent(ACTION_ACHIEVE);
        // setClass makes the broadcast explicit, so it is delivered to StepNotifyReceiver.
        intent.setClass(context, StepNotifyReceiver.class);
        intent.putExtra("STEPRECORD", record);
        intent.putExtra("STEPTARGET", stepTarget);
        context.sendBroadcast(intent);

        if (notificationManager != null) {
            // FLAG_UPDATE_CURRENT puts the latest extras into an earlier pending intent with the
            // same code; FLAG_IMMUTABLE, added for API 23 and later, stops the intent from being
            // filled in when it is sent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, flags);
            // Auto-cancel removes the notice once it is tapped; posting again with the same id
            // overwrites any notice still showing.
            notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.steps_achive_2000)
                    .setContentTitle(context.getString(R.string.step_notify_title))
                    .setContentText(context.getString(R.string.step_achivement_daily_steps, stepTarget))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build());
        }
    }

    public void destroy() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
