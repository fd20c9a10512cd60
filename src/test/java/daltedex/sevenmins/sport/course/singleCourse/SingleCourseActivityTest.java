/*
 * Checks that a single-course screen loads its course and shows the exercises, and that an unknown
 * course shows the retry view. Each test builds the start intent the way a day button does and
 * drives the activity through setup. It then pumps the main looper until the course request
 * answers. The static helpers waitFor and nextStarted do this pumping: they mix short real sleeps,
 * which let background requests finish, with looper idling, which delivers the results to the UI
 * thread.
 */
package daltedex.sevenmins.sport.course.singleCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import daltedex.sevenmins.sport.CourseServerRule;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.ExerciseDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class SingleCourseActivityTest {

    @Rule
    public final CourseServerRule courseServer = new CourseServerRule();

    /** Runs the main looper until the course request has answered. */
    public static void waitFor(Activity activity, int viewId) throws InterruptedException {
        // The loop is capped at 300 rounds of 20 ms, about 6 s of real time. If it times out it
        // returns without failing, so the assertions that follow report the problem.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(viewId);
            // The adapter is set only once the course data has been bound, so a list that exists
            // but has no adapter means the request has not answered yet.
            if (list != null && list.getAdapter() != null) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, with real time for the background requests, until the screen starts another. */
    public static Intent nextStarted(Activity activity, long stepSeconds) throws InterruptedException {
        // The loop runs up to 300 rounds and returns null if nothing was started, which leaves the
        // caller to fail on the null.
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The real sleep gives background threads time to finish. idleFor then advances the
            // looper's fake clock by stepSeconds, so posts delayed by that much also run.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(stepSeconds));
        }
        return null;
    }

    @Test
    public void dayButtonOpensTheCourseWithItsExercises() throws Exception {
        // as a SevenDayProgress day button starts it
        Intent intent = SingleCourseActivity.getStartIntent2(RuntimeEnvironment.getApplication(),
                "c_full_body", -1, "home_plan", 0);
        // setup() runs create, start and resume, and that sequence fires the course request.
        SingleCourseActivity activity = Robolectric.buildActivity(SingleCourseActivity.class, intent).setup().get();
        waitFor(activity, R.id.exercise_recyclerview);

        assertEquals("Full Body Blast", ((TextView) activity.findViewById(R.id.stage_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.exercise_recyclerview);
        // Without a measure and layout pass, RecyclerView creates no child rows and getChildAt(0)
        // would be null. The 1080 by 4000 box is tall enough for the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);

        // a row opens the exercise's detail, its steps one a line
        list.getChildAt(0).performClick();
        ExerciseDetailActivity detail = Robolectric.buildActivity(ExerciseDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Jump while spreading arms and legs\nLand softly on the balls of your feet",
                ((TextView) detail.findViewById(R.id.descrip_content)).getText().toString());
    }

    @Test
    public void aCourseTheServerDoesNotKnowShowsTheRetryView() throws Exception {
        Intent intent = SingleCourseActivity.getStartIntent2(RuntimeEnvironment.getApplication(),
                "c_unknown", -1, "home_plan", 0);
        SingleCourseActivity activity = Robolectric.buildActivity(SingleCourseActivity.class, intent).setup().get();
        View error = activity.findViewById(R.id.errorLl);
        // This polls with the same 300 by 20 ms cap as waitFor, stopping as soon as the error view
        // becomes visible.
        for (int i = 0; i < 300 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, error.getVisibility());
        // A failed request must leave the list unbound: no adapter is ever attached.
        assertNull(((RecyclerView) activity.findViewById(R.id.exercise_recyclerview)).getAdapter());
    }
}
