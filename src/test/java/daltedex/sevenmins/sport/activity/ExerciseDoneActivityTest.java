/*
 * Checks what ExerciseDoneActivity does when a workout ends, for day 1 of the classic challenge.
 * Each test starts with no records, reminders or achievements and with the workout state reset.
 * day1 is the first entry of getChallengeClassicDatas. Creating the screen saves the record,
 * completes the day, unlocks the first badge, starts the share screen and sends refresh
 * broadcasts. The back key then either prompts for a reminder or, when its box is ticked, saves
 * and schedules one.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.ChallengeModel;
import daltedex.sevenmins.sport.model.ProgrameModel;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.model.SMChallenge;
import daltedex.sevenmins.sport.model.SMRecord;
import daltedex.sevenmins.sport.utils.WorkoutStateHelper;

@RunWith(RobolectricTestRunner.class)
public class ExerciseDoneActivityTest {

    /**
     * Its shadow records the broadcasts the screen sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ChallengeModel day1;

    @Before
    public void freshUser() {
        SMDataHelper.getInstance().getDb().deleteAll(SMRecord.class);
        SMDataHelper.getInstance().getDb().deleteAll(SMReminder.class);
        SMDataHelper.getInstance().getDb().deleteAll(SMAchievement.class);
        WorkoutStateHelper.init();
        // Index 0 is expected to be stage 1 day 1, whose p_id classic_stage_1 the assertions use.
        day1 = SMDataHelper.getInstance().getChallengeClassicDatas().get(0);
    }

    private ExerciseDoneActivity finishDay1() {
        // as the player hands on at the end of the last action
        Intent intent = new Intent(app, ExerciseDoneActivity.class).putExtra("CURRENT_PROGRAM", day1);
        // setup alone triggers the saves and launches checked below; nothing is clicked.
        return Robolectric.buildActivity(ExerciseDoneActivity.class, intent).setup().get();
    }

    @Test
    public void firstDaySavesRecordCompletesDayUnlocksBadgeAndPromptsForReminder() {
        ExerciseDoneActivity done = finishDay1();

        List<SMRecord> records = SMDataHelper.getInstance().getDb().query(SMRecord.class);
        assertEquals(1, records.size());
        assertEquals("classic_stage_1", records.get(0).getP_id());
        // Kcal is stored as a string, so it is compared as "34".
        assertEquals("34", records.get(0).getKcal());
        ArrayList<SMChallenge> days = SMDataHelper.getInstance().getDb().query(
                new QueryBuilder<>(SMChallenge.class).whereEquals("p_id", "classic_stage_1"));
        assertTrue(days.get(0).isComplete);
        ArrayList<SMAchievement> badge = SMDataHelper.getInstance().getDb().query(
                new QueryBuilder<>(SMAchievement.class).whereEquals("p_id", "days_1"));
        // The days_1 badge must be both complete and tagged as new.
        assertTrue(badge.get(0).isComplete && badge.get(0).isNewTag());

        // The first activity started is the share screen for the new badge.
        Intent share = shadowOf(done).getNextStartedActivity();
        assertEquals(ShareAchievementActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("days_1", ((SMAchievement) share.getSerializableExtra("CURRENT_ACHIEVEMENT")).p_id);
        List<String> sent = new ArrayList<>();
        // Gathers the broadcast actions so that only their presence is checked, not their order.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            sent.add(broadcast.getAction());
        }
        assertTrue(sent.contains("REFRESH_FRAGMENT_BROADCAST") && sent.contains("CHALLENGE_NEED_REFRESH"));
        // A single workout shows the count 1 with the unit "time", and the title names stage 1 day
        // 1.
        assertEquals("1", ((TextView) done.findViewById(R.id.exercise_done_counts)).getText().toString());
        assertEquals("time", ((TextView) done.findViewById(R.id.counts_unit)).getText().toString());
        assertEquals("Stage 1 Day 1", ((TextView) done.findViewById(R.id.stage_name)).getText().toString());

        // no reminder yet: back asks for one; "no" goes to the challenge overview
        done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no reminder saved, the dialog shown on back is the reminder prompt.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button declines. Idling the main looper runs what it posts, and the next
        // started activity must be the overview of the whole classic program, not of the stage.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent overview = shadowOf(done).getNextStartedActivity();
        assertEquals(ThirtyDaysActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals("classic_seven_day_challenge",
                ((ProgrameModel) overview.getSerializableExtra("CURRENT_PROGRAM")).get_id());
    }

    @Test
    public void recreatingTheScreenSavesNoSecondRecord() {
        Intent intent = new Intent(app, ExerciseDoneActivity.class).putExtra("CURRENT_PROGRAM", day1);
        // recreate destroys and rebuilds the screen with the same intent, so create runs twice;
        // the record count must still be 1.
        Robolectric.buildActivity(ExerciseDoneActivity.class, intent).setup().recreate();
        assertEquals(1, SMDataHelper.getInstance().getDb().query(SMRecord.class).size());
    }

    @Test
    public void checkedReminderIsSavedAndScheduledOnBack() {
        ExerciseDoneActivity done = finishDay1();
        // Consumes the share intent started on create; this test does not look at it.
        shadowOf(done).getNextStartedActivity();
        // The shown time is read before the box is ticked, then compared with the stored notice
        // time formatted the same way.
        String time = ((TextView) done.findViewById(R.id.workout_reminder_tv)).getText().toString();
        ((CheckBox) done.findViewById(R.id.isChecked)).setChecked(true);

        // Back with the box ticked saves the reminder for the stage and schedules an alarm.
        done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        List<SMReminder> reminders = SMDataHelper.getInstance().getDb().query(SMReminder.class);
        assertEquals(1, reminders.size());
        assertEquals("classic_stage_1", reminders.get(0).getP_id());
        assertEquals(time, SMReminder.getDateFormatHourMin().format(reminders.get(0).getNoticeTime()));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
