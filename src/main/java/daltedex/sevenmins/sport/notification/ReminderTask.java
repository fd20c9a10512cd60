package daltedex.sevenmins.sport.notification;

import android.app.NotificationManager;
import android.content.Context;

import daltedex.sevenmins.sport.R;

/**
 * The notification of one habit reminder: the habit's name and a nudge; a tap opens the main
 * screen. It is reported as a habit reminder.
 */
public class ReminderTask {

    private final Context context;
    private final String pId;
    private final String habitName;

    public ReminderTask(Context context, String pId, String habitName) {
        this.context = context;
        this.pId = pId;
        this.habitName = habitName;
    }

    public void show() {
        String type = NotiHelper.NotiType.HABIT_REMINDER;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!NotiHelper.isChannelEnabled(context, manager, NotificationHelper.getChannelId(context))) {
            NotiHelper.reportWithCourse(type, NotiHelper.NotiAction.show, false, NotiHelper.FailReason.USER_BLOCK, pId);
            return;
        }
        NotificationHelper.showMainNotification(context, habitName,
                context.getString(R.string.habit_reminder_content, habitName), type);
        NotiHelper.reportWithCourse(type, NotiHelper.NotiAction.show, true, null, pId);
    }
}
