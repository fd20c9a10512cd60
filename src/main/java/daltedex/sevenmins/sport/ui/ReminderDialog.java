/*
 * Shows a title-less reminder dialog with quit, snooze and close buttons and a message chosen by
 * comparing the type with DIALOG_TYPE_PLAY. The setters only store listeners, and onCreate
 * attaches them to the buttons. They must therefore be set before the dialog is first shown,
 * because a later setter call does not reach the buttons. A listener left null gives its button no
 * click action, and no button dismisses the dialog unless its listener does.
 */
package daltedex.sevenmins.sport.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;

/**
 * Asks a leaving user to be reminded later: snooze, quit, or close to stay. The type
 * "DIALOG_TYPE_PLAY" words it for a running workout, any other type for a program preview.
 */
public class ReminderDialog extends Dialog {

    public static final String DIALOG_TYPE_PROGRAM = "DIALOG_TYPE_PROGRAM";
    public static final String DIALOG_TYPE_PLAY = "DIALOG_TYPE_PLAY";

    private final String type;
    private View.OnClickListener quitListener;
    private View.OnClickListener snoozeListener;
    private View.OnClickListener closeListener;

    public ReminderDialog(Context context, String type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before the findViewById calls below. A null type gets the program
        // message, because equals is called on the constant.
        setContentView(R.layout.dialog_reminder);
        ((TextView) findViewById(R.id.reminder_dialog_message)).setText(DIALOG_TYPE_PLAY.equals(type)
                ? R.string.reminder_dialog_play_message : R.string.reminder_dialog_program_message);
        findViewById(R.id.reminder_dialog_quit).setOnClickListener(quitListener);
        findViewById(R.id.reminder_dialog_snooze).setOnClickListener(snoozeListener);
        findViewById(R.id.reminder_dialog_close).setOnClickListener(closeListener);
    }

    public void setQuitListener(View.OnClickListener listener) {
        quitListener = listener;
    }

    public void setSnoozeListener(View.OnClickListener listener) {
        snoozeListener = listener;
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }
}
