/*
 * Checks the result screen for a finished session. The test saves a complete record for the
 * two-action course, then starts WorkoutCompleteActivity the way the player does. The screen shows
 * the name, count, kcal and action count, and opens the first-day badge share on its own. Closing
 * it stores a reminder for tomorrow, returns to MainActivity and finishes.
 */
package daltedex.sevenmins.sport.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.daltedex.fit.bean.FitExerciseExt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.activity.ShareAchievementActivity;
import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.database.reminder.SMReminder;
import daltedex.sevenmins.sport.model.SMAchievement;

@RunWith(RobolectricTestRunner.class)
public class WorkoutCompleteActivityTest {

    @Before
    public void clean() {
        // Records, achievements and reminders are cleared so that the counts and the first-badge
        // check start from an empty state.
        SMDataHelper.getInstance().getLiteOrm().deleteAll(ExerciseRecord.class);
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMAchievement.class);
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMReminder.class);
    }

    private static String text(WorkoutCompleteActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheResultGrantsTheFirstBadgeAndSetsATomorrowReminder() {
        // This reuses the player test's two-action course, c_test_abs, named Test Abs.
        FitExerciseExt exercise = WorkoutPlayActivityTest.twoActionCourse();
        long now = System.currentTimeMillis();
        ExerciseRecord record = new ExerciseRecord();
        record.fillUserId();
        record.setCourseId(exercise.getCourseId());
        record.setComplete(true);
        // Action position 2 of 2 marks both actions as done.
        record.setActionPos(2);
        record.setActionCount(2);
        // A stored 8000 is shown as "8" on the screen.
        record.setCalorie(8000);
        record.setStartTime(now - 30000);
        record.setEndTime(now);
        // The id is built after the user, course and start time are set, since the id is derived
        // from those fields.
        record.buildId();
        ExerciseRecordRepository.getExerciseRecordDao().save(record);

        // as the player hands the finished session over
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        WorkoutCompleteActivity.start(player, exercise, record, "myworkout");
        Intent intent = shadowOf(player).getNextStartedActivity();
        WorkoutCompleteActivity activity = Robolectric.buildActivity(WorkoutCompleteActivity.class, intent).setup().get();

        assertEquals("Test Abs", text(activity, R.id.tv_workout_complete_name));
        // "1 time" comes from the single complete record saved above.
        assertEquals("1 time", text(activity, R.id.tv_workout_complete_times));
        assertEquals("8", text(activity, R.id.tv_workout_complete_kcal));
        assertEquals("2", text(activity, R.id.tv_workout_complete_exe));

        // The badge screen is started while the result screen is being set up, so it is the next
        // started activity before any click.
        Intent badge = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareAchievementActivity.class.getName(), badge.getComponent().getClassName());
        assertEquals("days_1", ((SMAchievement) badge.getSerializableExtra("CURRENT_ACHIEVEMENT")).getP_id());

        // Closing saves the reminder first, then starts MainActivity and finishes.
        activity.findViewById(R.id.iv_workout_complete_close).performClick();
        List<SMReminder> reminders = ExerciseRecordRepository.getReminderDao().queryAll();
        assertEquals(1, reminders.size());
        assertEquals("c_test_abs", reminders.get(0).getP_id());
        // The notice time must lie more than 23 hours after now, that is, on the following day.
        assertTrue(reminders.get(0).getNoticeTime() > now + 23 * 3600 * 1000L);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
