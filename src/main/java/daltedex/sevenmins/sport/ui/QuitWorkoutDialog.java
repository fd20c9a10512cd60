/*
 * Gives ReminderDialog two more sets of names for its quit, snooze and close listeners. Both names
 * in each pair store into the same field, so whichever is called last wins. They must be called
 * before the dialog is first shown, since ReminderDialog attaches the listeners in onCreate.
 */
package daltedex.sevenmins.sport.ui;

import android.content.Context;
import android.view.View;

/**
 * The reminder dialog shown when a running workout is left, under the listener names the player
 * screens use.
 */
public class QuitWorkoutDialog extends ReminderDialog {

    public QuitWorkoutDialog(Context context, String type) {
        super(context, type);
    }

    public void setQuitClickListener(View.OnClickListener listener) {
        setQuitListener(listener);
    }

    public void setSnoozeClickListener(View.OnClickListener listener) {
        setSnoozeListener(listener);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        setCloseListener(listener);
    }

    public void setOnQuitClickListener(View.OnClickListener listener) {
        setQuitListener(listener);
    }

    public void setOnSnoozeClickListener(View.OnClickListener listener) {
        setSnoozeListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        setCloseListener(listener);
    }
}
