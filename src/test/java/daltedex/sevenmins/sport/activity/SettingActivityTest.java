/*
 * Before each test, one enabled reminder at 7:30 for the classic seven-day challenge is saved and
 * its alarm is scheduled. The tests open the settings screen, whose list holds a header, one row
 * per reminder and a footer. They check that a tap edits the row and the add tag adds a new one.
 * They also check that the row's switch cancels and sets the alarm, that long-press delete removes
 * both the row and its alarm, and that the footer's rate item shows a dialog and stamps the prompt
 * time.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import com.daltedex.business.utils.SharePreUtils;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.alarm.AlarmScheduler;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.engine.SMDataHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Holds the reminder as read back from the database, so the edit test can compare ids.
     */
    private SMReminder stored;

    @Before
    public void storeReminder() {
        // Emptying the table first makes query(...).get(0) below the reminder saved here.
        SMDataHelper.getInstance().getDb().deleteAll(SMReminder.class);
        // Only hour and minute are set; the date stays today and the seconds stay as they are,
        // which the 07:30 text and the alarm counts do not depend on.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 30);
        stored = new SMReminder("classic_seven_day_challenge", c.getTimeInMillis(), true);
        SMDataHelper.getInstance().getDb().save(stored);
        // Reading the row back gives the instance whose get_id is compared against the edit
        // intent's extra.
        stored = SMDataHelper.getInstance().getDb().query(SMReminder.class).get(0);
        // Scheduling here means each test starts with exactly one alarm, which the delete test
        // checks first.
        AlarmScheduler.setAlarm(RuntimeEnvironment.getApplication(), stored);
    }

    @Test
    public void listsStoredReminderAndOpensEditOrAdd() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.reminder_container);
        // header + one reminder + footer
        assertEquals(3, list.getAdapter().getCount());
        // getView(1) builds the row at position 1, which is the reminder, since position 0 is the
        // header; 7 and 30 show as "07:30".
        TextView time = list.getAdapter().getView(1, null, list).findViewById(R.id.time_info);
        assertEquals("07:30", time.getText().toString());
        // one title: the toolbar's own title_tv, none from the action bar beside it
        Toolbar bar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.settings), ((TextView) bar.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(TextUtils.isEmpty(bar.getTitle()));

        // Clicks position 1, the reminder row, so the edit screen must receive that reminder.
        list.performItemClick(null, 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddReminderActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(stored.get_id(), ((SMReminder) edit.getSerializableExtra("reminder")).get_id());

        activity.findViewById(R.id.add_tag).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddReminderActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getSerializableExtra("reminder"));
    }

    @Test
    public void switchingTheReminderOffCancelsItsAlarmAndOnSetsItAgain() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.reminder_container);
        // This switch belongs to a row built fresh by getView, so its listener must act on the
        // stored reminder and not on a view on screen.
        SwitchCompat toggle = list.getAdapter().getView(1, null, list).findViewById(R.id.switch_btn);

        toggle.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        // No scheduled alarm may remain once the switch is off; switching it on must schedule
        // exactly one again.
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        toggle.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void longPressDeleteRemovesReminderAndCancelsAlarm() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.reminder_container);

        // The long-press listener is called directly for the reminder at position 1, and the
        // confirm dialog it shows is accepted next.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SMDataHelper.getInstance().getDb().query(SMReminder.class).isEmpty());
        // With the reminder gone only the header and footer remain, so the count falls from 3 to
        // 2.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void rateItemShowsRateDialogAndStampsPrompt() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.reminder_container);
        // Taken before the click, so a stamp written during the click is at least this value.
        long before = System.currentTimeMillis();

        // Position 2 is the footer, which holds the rate item.
        list.getAdapter().getView(2, null, list).findViewById(R.id.rate_us).performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SharePreUtils.getInstance().getLong("LAST_SHOW_RATE_US", 0) >= before);
    }
}
