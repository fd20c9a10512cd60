/*
 * Covers the Track tab (tab 1) and the Achievement tab (tab 2) of MainActivity. The tests seed the
 * database through the same LiteOrm the app uses. awaitWrites makes sure the app's own queued
 * writes finish before a test deletes or reads rows. The Track tab tests cover the weight dialog
 * with its BMI and the day summary with its share card. The Achievement tab test covers the badge
 * counts and opening an earned badge.
 */
package daltedex.sevenmins.sport.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.activity.ShareAchievementActivity;
import daltedex.sevenmins.sport.activity.ShareDetailActivity;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.model.SMRecord;
import daltedex.sevenmins.sport.utils.WorkoutStateHelper;

/** The Track (Me) and Achievement tabs of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /** Waits for the writes queued before on the database helper's executor, which runs them in order. */
    private static void awaitWrites() throws InterruptedException {
        // The executor runs tasks in submission order, so the latch counts down only after every
        // earlier write. await() blocks until then.
        CountDownLatch done = new CountDownLatch(1);
        SMDataHelper.getInstance().execute(done::countDown);
        done.await();
    }

    @Before
    public void clean() throws InterruptedException {
        // This waits first, otherwise the badge rows written at startup could land after the
        // deletes.
        awaitWrites(); // the badge rows the app writes at start
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMBMI.class);
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMAchievement.class);
    }

    @Test
    public void weightSavedOnTheTrackTabShowsTheComputedBmi() {
        MainActivity activity = WorkoutFragmentTest.startMain();
        activity.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // With no BMI stored, the not-available panel is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_available_layout).getVisibility());

        activity.findViewById(R.id.setting_weight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.weight_dialog_weight)).setText("70");
        // without a height there is no BMI: save is refused
        dialog.findViewById(R.id.weight_dialog_save).performClick();
        // The dialog stays open and nothing is saved, because BMI needs the height as well.
        assertTrue(dialog.isShowing());
        assertTrue(SMDataHelper.getInstance().getLiteOrm().query(SMBMI.class).isEmpty());
        ((EditText) dialog.findViewById(R.id.weight_dialog_height)).setText("175");
        dialog.findViewById(R.id.weight_dialog_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.not_available_layout).getVisibility());
        // 70 / 1.75² = 70 / 3.0625 ≈ 22.86. The check uses startsWith("22.8") and so is not tied
        // to the digits shown after that.
        assertTrue(((TextView) activity.findViewById(R.id.currentBMI)).getText().toString().startsWith("22.8"));
        assertEquals("70.0KG", ((TextView) activity.findViewById(R.id.currentWeight)).getText().toString());
    }

    private static void finished(String pid, String kcal) {
        // as ExerciseDoneActivity stores a finished workout
        SMRecord record = new SMRecord();
        record.setP_id(pid);
        record.setCircuits("1");
        record.setDuringTime(7);
        record.setKcal(kcal);
        // currentDay uses the yyyy/MM/dd form, the same form as the old database rows, so today's
        // summary finds these records.
        record.setCurrentDay(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        // endTime is now, which places the record on today.
        record.setEndTime(System.currentTimeMillis());
        SMDataHelper.getInstance().getLiteOrm().save(record);
    }

    private static String label(TextView value) {
        // The caption sits next to the value: it is the second child of the value's grandparent.
        return ((TextView) ((ViewGroup) value.getParent().getParent()).getChildAt(1)).getText().toString();
    }

    @Test
    public void daySummaryLabelsWorkoutsAndKcalAndItsShareOpensTheCard() {
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMRecord.class);
        finished("classic_stage_1", "34");
        finished("hiit_stage_1", "26");
        MainActivity activity = WorkoutFragmentTest.startMain();
        activity.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();

        TextView workouts = activity.findViewById(R.id.param2);
        TextView kcal = activity.findViewById(R.id.param4);
        // Two finished records give a count of 2 workouts.
        assertEquals("2 " + activity.getString(R.string.home_total_workouts), workouts.getText() + " " + label(workouts));
        // The kcal texts 34 and 26 add up to 60.
        assertEquals("60 " + activity.getString(R.string.exercise_kcal), kcal.getText() + " " + label(kcal));

        activity.findViewById(R.id.share_imagebutton).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        ShareDetailActivity card = Robolectric.buildActivity(ShareDetailActivity.class, share).setup().get();
        // Two records of duringTime 7 give 14 minutes.
        assertEquals("14", ((TextView) card.findViewById(R.id.program_counts)).getText().toString());
        assertEquals(activity.getString(R.string.home_total_minutes),
                ((TextView) card.findViewById(R.id.program_times)).getText().toString());
    }

    @Test
    public void achievementTabCountsBadgesAndOpensAnEarnedOne() throws InterruptedException {
        // init queues the badge rows on the helper's executor, so awaitWrites is needed before
        // querying them.
        WorkoutStateHelper.init();
        awaitWrites();
        SMAchievement earned = null;
        for (SMAchievement a : SMDataHelper.getInstance().getLiteOrm().query(SMAchievement.class)) {
            if ("workouts_3".equals(a.getP_id())) {
                earned = a;
            }
        }
        // This marks workouts_3 as earned and new. The loop above leaves earned null if that row
        // is missing, and the next line then throws.
        earned.setComplete(true);
        earned.setNewTag(true);
        SMDataHelper.getInstance().getLiteOrm().update(earned);

        MainActivity activity = WorkoutFragmentTest.startMain();
        activity.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();

        // One earned badge out of the 9 in the workouts group shows as "1/9". The combo group has
        // none earned.
        assertEquals(activity.getString(R.string.badge_finished, "1/9"),
                ((TextView) activity.findViewById(R.id.workouts_tv)).getText().toString());
        assertEquals(activity.getString(R.string.badge_finished, "0/9"),
                ((TextView) activity.findViewById(R.id.combo_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.workouts_3_tag).getVisibility());

        activity.findViewById(R.id.workouts_3).performClick();
        // Opening the badge clears its new tag before the share screen is started.
        assertEquals(View.GONE, activity.findViewById(R.id.workouts_3_tag).getVisibility());
        assertEquals(ShareAchievementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
