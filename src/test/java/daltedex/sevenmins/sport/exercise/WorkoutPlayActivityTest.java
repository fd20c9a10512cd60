/*
 * Plays a two-action course in WorkoutPlayActivity on the fake clock. The first test advances
 * through both actions and checks the result intent, the stored record and the course summary
 * count. The second test pauses and resumes, then pauses again and quits. The unfinished record it
 * then stores must carry progress and calories for one of the two actions. twoActionCourse is also
 * used by WorkoutCompleteActivityTest.
 */
package daltedex.sevenmins.sport.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitCourseContent;
import com.daltedex.fit.bean.FitExerciseExt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.UserIdProvider;
import daltedex.sevenmins.sport.database.courseSummary.CourseWorkoutSummary;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;

@RunWith(RobolectricTestRunner.class)
public class WorkoutPlayActivityTest {

    @Before
    public void clean() {
        // Only exercise records are cleared, so latestRecord sees just this test's session.
        SMDataHelper.getInstance().getLiteOrm().deleteAll(ExerciseRecord.class);
    }

    /** A single course of two timed actions, as a course screen hands it to the player. */
    static FitExerciseExt twoActionCourse() {
        FitCourse course = new FitCourse();
        course.setCourseId("c_test_abs");
        course.setName("Test Abs");
        // 8000 is the whole course's calorie value, and it shows up later as 8 kcal.
        course.setCal(8000);
        List<FitCourseContent> contents = new ArrayList<>();
        List<FitCourseAction> actions = new ArrayList<>();
        String[] names = {"Jumping Jacks", "Plank"};
        for (int i = 0; i < names.length; i++) {
            FitCourseContent content = new FitCourseContent();
            // Each content entry's string id equals its action's id, "a0" and "a1", which ties the
            // course contents to the action list.
            content.setStringId("a" + i);
            contents.add(content);
            FitCourseAction action = new FitCourseAction();
            action.setActionId("a" + i);
            action.setName(names[i]);
            // Each action runs 3 s, which sets the idle times the tests use.
            action.setDuration(3);
            actions.add(action);
        }
        course.setSubcontentList(contents);
        // The action list is set after create, so the exercise carries the actions in the order of
        // names.
        FitExerciseExt exercise = FitExerciseExt.create(course);
        exercise.setActionList(actions);
        return exercise;
    }

    private static WorkoutPlayActivity start() {
        Intent intent = WorkoutPlayActivity.createIntent(RuntimeEnvironment.getApplication(),
                twoActionCourse(), 0, "myworkout");
        return Robolectric.buildActivity(WorkoutPlayActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ExerciseRecord latestRecord() {
        // queryRecords(0) returns records newest first, so the first one is the latest session.
        // The method returns null when nothing is stored.
        List<ExerciseRecord> records = ExerciseRecordRepository.getExerciseRecordDao().queryRecords(0);
        return records.isEmpty() ? null : records.get(0);
    }

    @Test
    public void playsEveryActionThenOpensTheResultWithAStoredRecord() {
        WorkoutPlayActivity activity = start();
        assertEquals("Jumping Jacks", text(activity, R.id.tv_action_name));
        assertEquals("1/2", text(activity, R.id.tv_action_progress));

        // 10 s get-ready, then the 3 s action
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals("Plank", text(activity, R.id.tv_action_name));
        assertEquals("2/2", text(activity, R.id.tv_action_progress));

        // Another 15 s is enough to run the second action through to the end of the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutCompleteActivity.class.getName(), result.getComponent().getClassName());
        ExerciseRecord sent = (ExerciseRecord) result.getSerializableExtra("exercise_record");
        assertTrue(sent.isComplete());
        assertEquals(2, sent.getActionCount());
        // The record's kcal is the course's 8000 reported as 8.
        assertEquals(8, sent.getKcal());
        assertTrue(activity.isFinishing());

        ExerciseRecord stored = latestRecord();
        assertEquals("c_test_abs", stored.getCourseId());
        assertTrue(stored.isComplete());
        // counted on the course's summary, which history reads
        assertEquals(1, SMDataHelper.getInstance().getLiteOrm()
                .queryById(UserIdProvider.currentUserId() + "_c_test_abs", CourseWorkoutSummary.class).getTotalCount());
    }

    @Test
    public void pauseShowsTheActionAndExitSavesTheUnfinishedSession() {
        WorkoutPlayActivity activity = start();
        // As in the first test, this puts the player on Plank, the second action, before pausing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));

        activity.findViewById(R.id.btn_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", text(activity, R.id.exercise_percent));
        assertEquals("Plank", text(activity, R.id.exercise_name));

        // Resume takes the pause screen away again
        activity.findViewById(R.id.btnResume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Resume removes the pause layout from the hierarchy, so its button can no longer be
        // found.
        assertEquals(null, activity.findViewById(R.id.btnResume));

        // taps closer than 500 ms are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnOut).performClick();
        // The quit button in the confirmation dialog ends the session and saves it.
        ShadowDialog.getLatestDialog().findViewById(R.id.reminder_dialog_quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        ExerciseRecord stored = latestRecord();
        assertNotNull(stored);
        assertFalse(stored.isComplete());
        // One action was finished before quitting, so the position is 1 and the kcal is half of 8,
        // which is 4.
        assertEquals(1, stored.getActionPos());
        assertEquals(4, stored.getKcal());
    }
}
