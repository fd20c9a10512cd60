/*
 * Builds one WorkoutExerciseItemView by hand in a bare activity and binds a course with a workout
 * summary of total count 3. It checks that the times row is visible and that a click starts
 * SingleCourseActivity with the course id and the click source as string extras.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.view.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.course.singleCourse.SingleCourseActivity;
import daltedex.sevenmins.sport.database.courseSummary.CourseWorkoutSummary;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;

@RunWith(RobolectricTestRunner.class)
public class WorkoutExerciseItemViewTest {

    @Test
    public void tappingACourseCardOpensItsCoursePage() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CourseWithExerciseData course = new CourseWithExerciseData();
        course.setCourseId("c_leg_day");
        course.setCourseType(0);
        course.setName("Leg Day");
        WorkoutExerciseItemView card = new WorkoutExerciseItemView(home);
        // The source set here comes back on the started intent as the "FROM" extra, with the value
        // "suggest".
        card.setCourseClickSource(HiUsageHelper.UsageSourceDef.SUGGEST);
        CourseWorkoutSummary summary = new CourseWorkoutSummary();
        summary.setTotalCount(3);
        // Both the source and the summary are set before setProgramData, so the card is bound with
        // them in place.
        course.setCourseWorkoutInfoBean(summary);
        card.setProgramData(course);
        assertEquals(View.VISIBLE, card.findViewById(R.id.times_container_ll).getVisibility());

        // The click on the card itself, not on a child view, is what must start the course page.
        card.performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleCourseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c_leg_day", started.getStringExtra("course_id"));
        assertEquals("suggest", started.getStringExtra("FROM"));
    }
}
