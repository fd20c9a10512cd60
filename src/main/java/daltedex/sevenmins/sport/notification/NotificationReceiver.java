/*
 * Handles the broadcasts sent by the reminder notifications, choosing a branch by action. Snooze
 * cancels the notification and hands it to the scheduler, start cancels it and opens the matching
 * workout screen, repeat re-posts it as a snooze notification, and dismiss only records an event.
 * The status bar is collapsed first for every broadcast, so the shade closes before any screen
 * opens. The IS_SNOOZED extra picks which usage event is recorded, telling a first reminder from a
 * re-posted one.
 */
package daltedex.sevenmins.sport.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.activity.ThirtyDaysActivity;
import daltedex.sevenmins.sport.activity.WorkoutPreviewActivity;
import daltedex.sevenmins.sport.alarm.AlarmScheduler;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.ProgrameModel;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class NotificationReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        collapseStatusBar(context);

        // Actions are compared one by one, so a null or unknown action falls through every branch
        // and does nothing beyond the collapse above.
        if (intent.getAction() != null && intent.getAction().equals("daltedex.sevenmins.sport.notification.snooze")) {
            NotificationHelper.cancelNotification(context, intent.getExtras().getInt("NOTIFACTION_ID"));
            String type = intent.getExtras().getString("NOTIFICATION_TYPE");
            String programId = intent.getExtras().getString("PROGRAM_ID");
            int notifyId = intent.getExtras().getInt("NOTIFACTION_ID");
            String fromwhere = intent.getExtras().getString("FROM_WHERE");

            bbase.usage().record(UsageCommon.Notification_New_Snooze(fromwhere + programId), AbTestHelper.getAbtestName());
            // The notifyId is handed to the scheduler unchanged, along with the type, program id
            // and origin read above.
            AlarmScheduler.scheduleSnooze(context, type, notifyId, programId, fromwhere);
        } else if (intent.getAction() != null && intent.getAction().equals("daltedex.sevenmins.sport.notification.start")) {
            NotificationHelper.cancelNotification(context, intent.getExtras().getInt("NOTIFACTION_ID"));
            String programId = intent.getStringExtra("PROGRAM_ID");
            String fromwhere = intent.getStringExtra("FROM_WHERE");

            // Routing is by substring, checked in the order classic, hiit, tabata, so an id
            // containing more than one of them goes to the first matching branch. The three
            // challenge branches differ only in the suffix added to fromwhere.
            if (programId.contains("classic")) {
                Intent classicIntent = new Intent(context, ThirtyDaysActivity.class);
                classicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK with CLEAR_TASK starts the challenge screen as the only activity of a
                // fresh task, with BACK_TO_MAINACTIVITY set for it.
                classicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                classicIntent.putExtra("BACK_TO_MAINACTIVITY", true);
                classicIntent.putExtra("PROGRAM_ID", programId);
                context.startActivity(classicIntent);
                // The event origin becomes, for example, "home" + "classic" = "homeclassic"; in
                // these branches the program id is not part of it.
                fromwhere += "classic";

                // getBoolean defaults to false when the extra is absent, so a start broadcast
                // without IS_SNOOZED counts as a new start.
                if (intent.getExtras().getBoolean("IS_SNOOZED"))
                    bbase.usage().record(UsageCommon.Notification_Old_Click(fromwhere), AbTestHelper.getAbtestName());
                else
                    bbase.usage().record(UsageCommon.Notification_New_Start(fromwhere), AbTestHelper.getAbtestName());



            } else if (programId.contains("hiit")) {
                Intent hiitIntent = new Intent(context, ThirtyDaysActivity.class);
                hiitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                hiitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                hiitIntent.putExtra("BACK_TO_MAINACTIVITY", true);
                hiitIntent.putExtra("PROGRAM_ID", programId);
                context.startActivity(hiitIntent);
                fromwhere += "hiit";

                if (intent.getExtras().getBoolean("IS_SNOOZED"))
                    bbase.usage().record(UsageCommon.Notification_Old_Click(fromwhere), AbTestHelper.getAbtestName());
                else
                    bbase.usage().record(UsageCommon.Notification_New_Start(fromwhere), AbTestHelper.getAbtestName());

            } else if (programId.contains("tabata")) {
                Intent tabataIntent = new Intent(context, ThirtyDaysActivity.class);
                tabataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tabataIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                tabataIntent.putExtra("BACK_TO_MAINACTIVITY", true);
                tabataIntent.putExtra("PROGRAM_ID", programId);
                context.startActivity(tabataIntent);
                fromwhere += "tabata";

                if (intent.getExtras().getBoolean("IS_SNOOZED"))
                    bbase.usage().record(UsageCommon.Notification_Old_Click(fromwhere), AbTestHelper.getAbtestName());
                else
                    bbase.usage().record(UsageCommon.Notification_New_Start(fromwhere), AbTestHelper.getAbtestName());

            } else {
                ArrayList<ProgrameModel> programes = SMDataHelper.getInstance().getProgrameDatas();
                // Falls back to the first program when no id matches. The loop does not stop at a
                // match, so if ids repeat, the last match wins.
                ProgrameModel model = programes.get(0);
                for (ProgrameModel programe : programes) {
                    if (programe.get_id().equals(programId))
                        model = programe;
                }

                Intent broadCastIntent = new Intent(); // Prepare the Intent
                // CLOSE_BROADCAST goes out before the preview starts, to any receiver registered
                // for that action.
                broadCastIntent.setAction("CLOSE_BROADCAST");
                context.sendBroadcast(broadCastIntent); // Begin the BroadCasting

                Intent startIntent = new Intent(context, WorkoutPreviewActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CLEAR_TOP rather than CLEAR_TASK: an existing preview in the task is reused and
                // the activities above it are removed, while the screens below stay.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.putExtra("CURRENT_PROGRAM", model);
                startIntent.putExtra("BACK_TO_MAINACTIVITY", true);
                context.startActivity(startIntent);


                if (intent.getExtras().getBoolean("IS_SNOOZED"))
                    bbase.usage().record(UsageCommon.Notification_Old_Click(fromwhere + programId), AbTestHelper.getAbtestName());
                else
                    bbase.usage().record(UsageCommon.Notification_New_Start(fromwhere + programId), AbTestHelper.getAbtestName());

            }
        } else if (intent.getAction() != null && intent.getAction().equals("daltedex.sevenmins.sport.notification.repeat")) {
            String type = intent.getExtras().getString("NOTIFICATION_TYPE");
            String programId = intent.getExtras().getString("PROGRAM_ID");
            // Nothing is cancelled first; posting under the same id from the extras replaces any
            // notification still showing.
            NotificationHelper.showSnoozeNotification(context, type, intent.getExtras().getInt("NOTIFACTION_ID"), programId, intent.getExtras().getString("FROM_WHERE"));
        } else if (intent.getAction() != null
                && intent.getAction().equals("daltedex.sevenmins.sport.notification.dismiss")) {
            String programId = intent.getStringExtra("PROGRAM_ID");
            String fromwhere = intent.getStringExtra("FROM_WHERE");
            // The type is the text before the first "_", so "hiit_3" gives "hiit", and an id
            // without "_" is used whole.
            String type = programId.split("_")[0];

            // Snoozed dismissals append fromwhere to the event name: type "hiit" with origin
            // "home" records the hiit dismiss key followed by "home".
            if (intent.getExtras().getBoolean("IS_SNOOZED"))
                bbase.usage().record(UsageCommon.Notification_Old_Dismiss(type) + fromwhere, AbTestHelper.getAbtestName());
            else
                bbase.usage().record(UsageCommon.Notification_Old_Dismiss(type), AbTestHelper.getAbtestName());
        }

    }

    /**
     * Snoozes a course left unfinished: its notification shows again later under the snooze id.
     */
    public static void scheduleSnooze(Context context, String courseId, String courseName, String fromwhere) {
        // courseName goes in as the notification type and courseId as the program id.
        AlarmScheduler.scheduleSnooze(context, courseName, NotiHelper.notiIdOf(fromwhere), courseId, fromwhere);
    }

    // collapsePanels replaces collapse from API 17 on
    public static void collapseStatusBar(Context paramContext) {
        // StatusBarManager is not public API, so it is reached through reflection on the
        // "statusbar" system service.
        Object object = paramContext.getSystemService("statusbar");
        try {
            Class<?> localClass = Class.forName("android.app.StatusBarManager");
            Method method;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                method = localClass.getMethod("collapsePanels");
            } else {
                method = localClass.getMethod("collapse");
            }
            // Any failure, such as a missing class or method, is printed and swallowed, so
            // onReceive still carries on.
            method.invoke(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
