/*
 * Drives the first-run guide from start to finish against the real database and shared
 * preferences. It clears stored reminders and picks a program in the guide list. It moves to the
 * time panel, checks that back returns to the list without finishing, then sets 07:30 in the time
 * picker and confirms. Confirming must save exactly one reminder for the picked program at that
 * time, schedule an alarm, clear the guide flag and start MainActivity.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltedex.business.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.engine.SMDataHelper;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /**
     * Used to tell which guide panel is showing, since both panels live in the same activity.
     */
    private static int visibility(GuideActivity guide, int id) {
        return guide.findViewById(id).getVisibility();
    }

    @Test
    public void pickProgramAndTimeSavesReminderAndOpensMain() {
        // With the table emptied first, the later check for exactly one reminder can only pass if
        // the confirm step saved it.
        SMDataHelper.getInstance().getDb().deleteAll(SMReminder.class);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        RecyclerView list = guide.findViewById(R.id.guide_program_recyclerview);
        // every program of workout.json but the first
        assertEquals(SMDataHelper.getInstance().getProgrameDatas().size() - 1, list.getAdapter().getItemCount());

        // RecyclerView creates its child rows only during a measure and layout pass, so without
        // this getChildAt below would find no rows; a phone-sized 1080x1920 area leaves room for
        // at least two rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        // The list leaves out program 0, so list row p shows program p + 1; row 1 clicked above is
        // program index 2.
        String picked = SMDataHelper.getInstance().getProgrameDatas().get(2).get_id();
        guide.findViewById(R.id.next).performClick();
        assertEquals(View.VISIBLE, visibility(guide, R.id.guide_reminder));
        // back on the time panel returns to the list, which keeps the picked program
        guide.onBackPressed();
        assertEquals(View.VISIBLE, visibility(guide, R.id.guide_list));
        assertFalse(guide.isFinishing());
        // The second Next returns to the time panel with the same pick, which the p_id check
        // further down relies on.
        guide.findViewById(R.id.next).performClick();

        guide.findViewById(R.id.clock_time).performClick();
        // getLatestDialog returns the dialog shown most recently, here the picker opened by the
        // clock click.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hour 7 is split into the digits "0" and "7", and minute 30 gives "3" as its first digit.
        assertEquals("0", ((TextView) guide.findViewById(R.id.tv_hour0)).getText().toString());
        assertEquals("7", ((TextView) guide.findViewById(R.id.tv_hour1)).getText().toString());
        assertEquals("3", ((TextView) guide.findViewById(R.id.tv_min0)).getText().toString());

        guide.findViewById(R.id.btn_ok).performClick();
        List<SMReminder> reminders = SMDataHelper.getInstance().getDb().query(SMReminder.class);
        assertEquals(1, reminders.size());
        assertEquals(picked, reminders.get(0).getP_id());
        // noticeTime is epoch milliseconds; reading it in the default time zone yields hour 7 and
        // minute 30 whatever date it falls on.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminders.get(0).getNoticeTime());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertNotNull(shadowOf((AlarmManager) guide.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // The default is true, so this passes only if the guide stored false under that key.
        assertFalse(SharePreUtils.getInstance().getBoolean("NEED_SHOW_GUIDE", true));
        // Robolectric records started intents instead of launching them, so the next one is read
        // back here.
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
