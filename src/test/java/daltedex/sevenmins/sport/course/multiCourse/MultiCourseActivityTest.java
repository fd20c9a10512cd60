/*
 * Checks the multi-week plan course served by CourseServerRule. The plan page must show the course
 * name and one row per week. The second test plays day one through the real player and completion
 * screen. It then checks the calories, the plan progress and the history row. An unknown id must
 * show the error view, and retry must hide it. Waiting helpers come from SingleCourseActivityTest
 * and WorkoutHistoryActivityTest.
 */
package daltedex.sevenmins.sport.course.multiCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import daltedex.sevenmins.sport.CourseServerRule;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.WorkoutHistoryActivityTest;
import daltedex.sevenmins.sport.bean.CourseProgress;
import daltedex.sevenmins.sport.course.singleCourse.SingleCourseActivity;
import daltedex.sevenmins.sport.course.singleCourse.SingleCourseActivityTest;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.exercise.WorkoutCompleteActivity;
import daltedex.sevenmins.sport.exercise.WorkoutPlayActivity;
import daltedex.sevenmins.sport.refactoring.data.local.ActionFileHelper;
import daltedex.sevenmins.sport.utils.ProgressUtils;

@RunWith(RobolectricTestRunner.class)
public class MultiCourseActivityTest {

    @Rule
    public final CourseServerRule courseServer = new CourseServerRule();

    @Test
    public void planPageShowsTheCourseAndOneRowPerWeek() throws Exception {
        // the extras the "/course/multi" route delivers (MultiCourseActivity.start)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiCourseActivity.class)
                .putExtra("EXTRA_FIT_COURSE_ID", "c_plan_14")
                .putExtra("FROM", "done");
        // Loading fills the name later, so the test polls up to 300 times, sleeping 20 ms and
        // idling each time (about 6 s).
        MultiCourseActivity activity = Robolectric.buildActivity(MultiCourseActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.program_name);
        for (int i = 0; i < 300 && name.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("14-Day Plan", name.getText().toString());
        // A 14-day plan has two weeks of 7 days, so the container holds 2 rows.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void dayOnePlayedToItsEndIsDoneOnThePlan() throws Exception {
        // as the plan's first day button opens it
        Intent day = SingleCourseActivity.getStartIntent2(RuntimeEnvironment.getApplication(), "c_plan_14", 0, "done", 1);
        SingleCourseActivity preview = Robolectric.buildActivity(SingleCourseActivity.class, day)
                .setup().windowFocusChanged(true).get();
        SingleCourseActivityTest.waitFor(preview, R.id.exercise_recyclerview);
        // The Start click must fetch the videos from the stub server and then start the player.
        preview.findViewById(R.id.tv_download_start).performClick();
        Intent play = SingleCourseActivityTest.nextStarted(preview, 0);
        assertEquals(WorkoutPlayActivity.class.getName(), play.getComponent().getClassName());
        // the cue sounds came with the videos
        assertTrue(new File(ActionFileHelper.getFilePath("abs_countdown.mp3")).isFile());

        // the real presenter and timers: get-ready, then each action of day 1; the host decodes the music
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000_000, 0));
        WorkoutPlayActivity player = Robolectric.buildActivity(WorkoutPlayActivity.class, play).setup().get();
        // The player must reach the completion screen, with a complete ExerciseRecord for this
        // course as an extra.
        Intent result = SingleCourseActivityTest.nextStarted(player, 5);
        assertEquals(WorkoutCompleteActivity.class.getName(), result.getComponent().getClassName());
        ExerciseRecord record = (ExerciseRecord) result.getSerializableExtra("exercise_record");
        assertTrue(record.isComplete());
        assertEquals("c_plan_14", record.getCourseId());
        WorkoutCompleteActivity complete = Robolectric.buildActivity(WorkoutCompleteActivity.class, result).setup().get();
        // the day's calories, as the plan page shows them
        assertEquals("14", ((TextView) complete.findViewById(R.id.tv_workout_complete_kcal)).getText().toString());

        CourseProgress progress = ProgressUtils.getCourseProgress("c_plan_14");
        // Finishing day one today leaves the completed-day count at 0 while isDoneToday is true;
        // history shows the same day as 1/14.
        assertEquals(0, progress.getCompletedDayNum());
        assertTrue(progress.isDoneToday());

        // history shows the plan one day in
        RecyclerView list = WorkoutHistoryActivityTest.openHistory();
        assertEquals("1/14 days", ((TextView) list.getChildAt(0).findViewById(R.id.tv_history_progress)).getText().toString());
    }

    @Test
    public void aPlanThatCannotBeLoadedShowsTheErrorWithItsRetry() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiCourseActivity.class)
                .putExtra("EXTRA_FIT_COURSE_ID", "c_no_such");
        // c_no_such is not on the server, so loading fails.
        MultiCourseActivity activity = Robolectric.buildActivity(MultiCourseActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.loadingView);
        // The loading view is visible at start and must still be visible once the error shows.
        assertEquals(View.VISIBLE, loading.getVisibility());
        View error = activity.findViewById(R.id.errorLl);
        // Polls about 6 s for the error view.
        for (int i = 0; i < 300 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        activity.findViewById(R.id.emptyRefreshBtn).performClick();
        // The retry click hides the error at once, before any idle.
        assertEquals(View.GONE, error.getVisibility());
    }
}
