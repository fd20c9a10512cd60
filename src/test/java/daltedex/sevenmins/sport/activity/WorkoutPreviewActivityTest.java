/*
 * Checks the workout preview opened with a program and the BACK_TO_MAINACTIVITY flag. Each test
 * first empties the reminder table, so the back path depends only on the reminder the test saves,
 * if any. With no reminder, back starts MainActivity and finishes. With a reminder for the
 * program, back shows a dialog, and its snooze button schedules an alarm and then moves on to
 * MainActivity.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.ProgrameModel;

@RunWith(RobolectricTestRunner.class)
public class WorkoutPreviewActivityTest {

    /**
     * Returns the text of the view with this id; the cast means the id must belong to a TextView.
     */
    private static String text(WorkoutPreviewActivity preview, int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    /**
     * Both tests pass BACK_TO_MAINACTIVITY=true; that flag is why back leads to MainActivity in
     * each case.
     */
    private static WorkoutPreviewActivity openFromNotification(ProgrameModel program) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutPreviewActivity.class)
                .putExtra("CURRENT_PROGRAM", program).putExtra("BACK_TO_MAINACTIVITY", true);
        return Robolectric.buildActivity(WorkoutPreviewActivity.class, intent).setup().get();
    }

    private static void back(WorkoutPreviewActivity preview) {
        // Calls onKeyDown directly with a back key-down event, so the activity's own key handling
        // decides what back does.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showsProgramAndBackLeavesWhenNoReminder() {
        // Clears reminders left by earlier tests, so no stored reminder can match this program.
        SMDataHelper.getInstance().getDb().deleteAll(SMReminder.class);
        // Index 2 of the program list must be the HIIT seven-day challenge, as the title assertion
        // below requires.
        ProgrameModel hiit = SMDataHelper.getInstance().getProgrameDatas().get(2);
        WorkoutPreviewActivity preview = openFromNotification(hiit);

        assertEquals(preview.getString(R.string.programe_name_hiit_seven_day_challenge), text(preview, R.id.program_title));
        assertEquals(String.valueOf(hiit.getKcal()), text(preview, R.id.program_kcal));
        // The count label must read 12. The adapter check uses >= 12 because it is only required
        // to hold at least that many items.
        assertEquals("12", text(preview, R.id.exercise_count));
        RecyclerView list = preview.findViewById(R.id.exercise_recyclerview);
        assertTrue(list.getAdapter().getItemCount() >= 12);

        // With no reminder, back goes straight to MainActivity.
        back(preview);
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void backWithReminderOffersSnoozeThatSchedulesAlarm() {
        SMDataHelper.getInstance().getDb().deleteAll(SMReminder.class);
        ProgrameModel hiit = SMDataHelper.getInstance().getProgrameDatas().get(2);
        SMReminder reminder = new SMReminder();
        reminder.setP_id(hiit.get_id());
        // p_id ties the reminder to the opened program; the notice time is one hour (3,600,000 ms)
        // ahead.
        reminder.setNoticeTime(System.currentTimeMillis() + 3600000L);
        SMDataHelper.getInstance().getDb().save(reminder);
        WorkoutPreviewActivity preview = openFromNotification(hiit);

        back(preview);
        // getLatestDialog returns the most recently created dialog, which must be the one back
        // just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.reminder_dialog_snooze).performClick();

        AlarmManager alarms = (AlarmManager) preview.getSystemService(Context.ALARM_SERVICE);
        // The snooze click must leave an alarm scheduled and still start MainActivity.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }
}
