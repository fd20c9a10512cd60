/*
 * Drives AddReminderActivity through Robolectric with the reminder table emptied before each test,
 * then checks the stored SMReminder rows and the alarms AlarmManager holds. start fixes the
 * intent's target class, so each test supplies only extras: CURRENT_PROGRAM for a new reminder for
 * a program, or reminder to edit an existing row. The cases are a save from a program, a program
 * that gets no screen, a save with no weekday chosen, and a delete.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.engine.SMDataHelper;

@RunWith(RobolectricTestRunner.class)
public class AddReminderActivityTest {

    private AlarmManager alarms;

    @Before
    public void clear() {
        // Rows left by other tests would break the exact counts asserted below.
        SMDataHelper.getInstance().getDb().deleteAll(SMReminder.class);
        // The shadow of this service records the alarms the activity schedules or cancels, which
        // the tests count.
        alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private AddReminderActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), AddReminderActivity.class);
        // setup runs create, start and resume, so the views exist and accept clicks.
        return Robolectric.buildActivity(AddReminderActivity.class, intent).setup().get();
    }

    @Test
    public void saveFromProgramStoresReminderAndSetsAlarm() {
        // as ExerciseDoneActivity opens it
        AddReminderActivity activity = start(new Intent().putExtra("CURRENT_PROGRAM", "hiit_seven_day_challenge"));
        assertEquals(activity.getString(R.string.programe_name_hiit_seven_day_challenge),
                ((TextView) activity.findViewById(R.id.reminder_program)).getText().toString());
        // untick Sunday in the weekday list
        ListView days = activity.findViewById(R.id.list);
        // Builds the adapter's row 0 and clicks it directly, relying on row 0 being Sunday; Monday
        // must still be ticked after the save.
        days.getAdapter().getView(0, null, days).performClick();

        // btnRight is the save button here: one row, one alarm, and the screen finishes.
        activity.findViewById(R.id.btnRight).performClick();

        List<SMReminder> saved = SMDataHelper.getInstance().getDb().query(SMReminder.class);
        assertEquals(1, saved.size());
        assertEquals("hiit_seven_day_challenge", saved.get(0).getP_id());
        assertFalse(saved.get(0).isSun());
        assertTrue(saved.get(0).isMon());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void healthReportGetsNoReminderScreen() {
        // For health_report the activity finishes during setup, before any view is used.
        assertTrue(start(new Intent().putExtra("CURRENT_PROGRAM", "health_report")).isFinishing());
    }

    @Test
    public void saveWithoutWeekdayShowsAlertAndStoresNothing() {
        SMReminder reminder = new SMReminder("classic_seven_day_challenge", System.currentTimeMillis(), true);
        // Clears every weekday, so the save must be refused.
        reminder.controlAllWeek(false);
        AddReminderActivity activity = start(new Intent().putExtra("reminder", reminder));

        activity.findViewById(R.id.btnRight).performClick();

        // The refusal shows an alert, while the table stays empty and the screen stays open.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertTrue(SMDataHelper.getInstance().getDb().query(SMReminder.class).isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteRemovesReminderAndCancelsAlarm() {
        // Creates the reminder through the screen itself, so the row to delete has a real id and a
        // scheduled alarm.
        start(new Intent().putExtra("CURRENT_PROGRAM", "classic_seven_day_challenge"))
                .findViewById(R.id.btnRight).performClick();
        SMReminder saved = SMDataHelper.getInstance().getDb().query(SMReminder.class).get(0);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Passing the saved row opens the screen in edit mode, where the delete button is visible.
        AddReminderActivity edit = start(new Intent().putExtra("reminder", saved));
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.reminder_delete_btn).getVisibility());
        edit.findViewById(R.id.reminder_delete_btn).performClick();

        assertTrue(SMDataHelper.getInstance().getDb().query(SMReminder.class).isEmpty());
        // Delete must remove the row and cancel the alarm the save scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(edit.isFinishing());
    }
}
