/*
 * Builds and posts the workout-reminder notifications on one shared channel, and wires their
 * buttons and swipe actions back to NotificationReceiver as broadcasts. showStartNotification
 * posts the first reminder with Start and Snooze buttons. showSnoozeNotification re-posts a
 * reminder under the same id, with tap and dismiss actions flagged as snoozed.
 * showMainNotification opens the main screen and posts under an id taken from the clock. Every
 * broadcast intent carries the id, type, program id and origin extras that the receiver reads
 * back, and each post records a usage event keyed on the origin.
 */
package daltedex.sevenmins.sport.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationHelper {
    /**
     * The id is fixed, so the channel is created once and later calls find it and skip creation.
     * Once a channel exists, Android keeps its importance, so editing the constructor arguments
     * does not change an installed channel.
     */
    private static final String CHANNEL_ID = "workout_reminder";

    /**
     * The channel all these notifications post to; from Android O on it is created on first use.
     */
    public static String getChannelId(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel and NotificationChannel exist only from API 26, so the
        // short-circuit && keeps older devices from calling them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        return CHANNEL_ID;
    }

    public static String getCurrentTime() {
        // 24-hour hours and minutes in the device locale: 2:05 in the afternoon shows as "14:05".
        // A fresh formatter is built on each call.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes effect only with the id the notification was posted under; the receiver passes the
        // id from its extras.
        notificationManager.cancel(notifyId);
    }

    public static void showStartNotification(Context context, String type, int notifyId, String programId, String fromwhere) {
        // type fills the format placeholder of the subhead string.
        String subHead = String.format(context.getResources().getString(R.string.notification_subhead), type);

        //when click "START" button
        Intent launcherIntent = new Intent(context, NotificationReceiver.class);
        launcherIntent.setAction("daltedex.sevenmins.sport.notification.start");
        // The key is spelled NOTIFACTION_ID, and the receiver reads that exact spelling, so both
        // sides must change together.
        launcherIntent.putExtra("NOTIFACTION_ID", notifyId);
        launcherIntent.putExtra("NOTIFICATION_TYPE", type);
        launcherIntent.putExtra("PROGRAM_ID", programId);
        launcherIntent.putExtra("IS_SNOOZED", false);
        launcherIntent.putExtra("FROM_WHERE", fromwhere);
        // Both PendingIntents use notifyId as the request code. They stay distinct because their
        // actions differ, and FLAG_UPDATE_CURRENT refreshes the extras of a matching one that
        // already exists.
        PendingIntent startIntent = PendingIntent.getBroadcast(context, notifyId, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //when click "Delay" button
        Intent delayIntent = new Intent(context, NotificationReceiver.class);
        delayIntent.setAction("daltedex.sevenmins.sport.notification.snooze");
        delayIntent.putExtra("NOTIFACTION_ID", notifyId);
        delayIntent.putExtra("NOTIFICATION_TYPE", type);
        delayIntent.putExtra("PROGRAM_ID", programId);
        delayIntent.putExtra("FROM_WHERE", fromwhere);
        PendingIntent delayPendingIntent = PendingIntent.getBroadcast(context, notifyId, delayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Second, create the Notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context));
        String mainHead = context.getResources().getString(R.string.notification_main_title);
        // From Android O, the channel's importance, not this priority, decides how prominently the
        // notification shows.
        builder.setOngoing(true).setPriority(NotificationCompat.PRIORITY_MAX).setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setSmallIcon(R.mipmap.small_icon).setTicker(mainHead);

        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        customView.setTextViewText(R.id.notification_seven_title, mainHead);
        customView.setTextViewText(R.id.notification_seven_context, subHead);
        customView.setTextViewText(R.id.time, getCurrentTime());
        customView.setOnClickPendingIntent(R.id.btnStart, startIntent);
        customView.setOnClickPendingIntent(R.id.btnSnooze, delayPendingIntent);
        // Tapping the body of the custom view sends the same start broadcast as the Start button.
        customView.setOnClickPendingIntent(R.id.support_content, startIntent);
        //custom view for the expanded notification.
        Notification notification = builder.build();

        // bigContentView exists from Jelly Bean on, so the expanded layout is set only there. The
        // collapsed layout below is set on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
            notification.bigContentView = customView;
        }
        //custom view for the collapsed notification.
        notification.contentView = customView;


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an id that is already showing replaces that notification instead of adding
        // another.
        notificationManager.notify(notifyId, notification);
        // The event key concatenates origin and program id, so "home" and "abs" give "homeabs".
        bbase.usage().record(UsageCommon.Notification_New_Show(fromwhere + programId), AbTestHelper.getAbtestName());
    }

    public static void showMainNotification(Context context, String title, String subhead, String fromwhere) {
        // Uses the plain layout with no buttons; a tap anywhere opens MainActivity.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        remoteViews.setTextViewText(R.id.notification_seven_title, title);
        remoteViews.setTextViewText(R.id.notification_seven_context, subhead);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("OPEN_MAIN_BY_NOTIFICATION", fromwhere);
        intent.putExtra("FROM_WHERE", fromwhere);
        // NEW_TASK is required to start an activity from outside an activity context. CLEAR_TOP
        // reuses a running MainActivity and removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT: a matching PendingIntent the system already
        // holds is reused with these new extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the value fits an int. For
        // example, 4,294,967,294,000 ms is 4,294,967,294 s, which is twice 2,147,483,647 and so
        // maps to 0. Two calls in the same second get the same id, and the later post replaces the
        // earlier one.
        int NOTIFACTION_ID = (int) ((new Date()).getTime() / 1000 % 2147483647);
        //when disimiss notification
        Intent delayIntent = new Intent(context, NotificationReceiver.class);
        delayIntent.setAction("daltedex.sevenmins.sport.notification.dismiss");
        // All four extras carry fromwhere. The receiver's dismiss branch takes the text before the
        // first "_" of PROGRAM_ID as the type, so here fromwhere "daily_x" gives "daily", and an
        // origin without "_" is used whole.
        delayIntent.putExtra("NOTIFACTION_ID", fromwhere);
        delayIntent.putExtra("NOTIFICATION_TYPE", fromwhere);
        delayIntent.putExtra("PROGRAM_ID", fromwhere);
        delayIntent.putExtra("FROM_WHERE", fromwhere);
        delayIntent.putExtra("IS_SNOOZED", false);
        // Using the time-based id as the request code keeps each main notification's dismiss
        // PendingIntent separate.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, NOTIFACTION_ID, delayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context));
        builder.setContent(remoteViews)
                .setContentIntent(pIntent)
                .setDeleteIntent(deletePendingIntent)
                .setTicker(context.getResources().getString(R.string.notification_main_title))
                .setSmallIcon(R.mipmap.small_icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true);

        Notification notification = builder.build();
        // Set after build, so the expanded view shows the same layout as the collapsed one.
        notification.bigContentView = remoteViews;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFACTION_ID, notification);

        bbase.usage().record(UsageCommon.Notification_Old_Show(fromwhere), AbTestHelper.getAbtestName());
    }

    public static void showSnoozeNotification(Context context, String type, int notifyId, String programId, String fromwhere) {

        // type fills the placeholder of the snooze content text.
        String subHead = String.format(context.getResources().getString(R.string.snooze_notification_content), type);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);

        String mainHead = context.getResources().getString(R.string.snooze_notification_title) + "\uD83D\uDCAA";

        remoteViews.setTextViewText(R.id.notification_seven_title, mainHead);
        remoteViews.setTextViewText(R.id.notification_seven_context, subHead);

        //when click "START" button
        Intent launcherIntent = new Intent(context, NotificationReceiver.class);
        launcherIntent.setAction("daltedex.sevenmins.sport.notification.start");
        launcherIntent.putExtra("NOTIFACTION_ID", notifyId);
        launcherIntent.putExtra("NOTIFICATION_TYPE", type);
        launcherIntent.putExtra("PROGRAM_ID", programId);
        launcherIntent.putExtra("FROM_WHERE", fromwhere);
        // IS_SNOOZED true makes the receiver count this tap as a click on a re-posted notification
        // rather than as a new start.
        launcherIntent.putExtra("IS_SNOOZED", true);
        PendingIntent startIntent = PendingIntent.getBroadcast(context, notifyId, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //when disimiss notification
        Intent delayIntent = new Intent(context, NotificationReceiver.class);
        delayIntent.setAction("daltedex.sevenmins.sport.notification.dismiss");
        delayIntent.putExtra("NOTIFACTION_ID", notifyId);
        delayIntent.putExtra("NOTIFICATION_TYPE", type);
        delayIntent.putExtra("PROGRAM_ID", programId);
        delayIntent.putExtra("FROM_WHERE", fromwhere);
        delayIntent.putExtra("IS_SNOOZED", true);
        // Shares its request code with the start PendingIntent but stays separate through its
        // dismiss action. Swiping the notification away sends it, and the receiver then appends
        // fromwhere to the dismiss event.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notifyId, delayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId(context));
        // Tapping the whole notification sends the start broadcast, since this layout has no
        // buttons.
        builder.setContent(remoteViews)
                .setContentIntent(startIntent)
                .setDeleteIntent(deletePendingIntent)
                .setTicker(mainHead)
                .setSmallIcon(R.mipmap.small_icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true);

        Notification notification = builder.build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reuses the original notifyId, so a snoozed reminder takes the place of any still-showing
        // notification with that id.
        notificationManager.notify(notifyId, notification);

        bbase.usage().record(UsageCommon.Notification_Old_Show(fromwhere + programId), AbTestHelper.getAbtestName());
    }
}
