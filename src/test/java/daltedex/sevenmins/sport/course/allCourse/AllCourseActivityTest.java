/*
 * Checks the all-courses screen against the rule's stub server. The catalogue is fetched first,
 * then the screen is opened through its companion start() from a bare caller. The test then checks
 * the title, a count of five courses, and Abs Beginner as the first row.
 */
package daltedex.sevenmins.sport.course.allCourse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daltedex.fit.FitCourseManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daltedex.sevenmins.sport.CourseServerRule;
import daltedex.sevenmins.sport.R;

@RunWith(RobolectricTestRunner.class)
public class AllCourseActivityTest {

    @Rule
    public final CourseServerRule courseServer = new CourseServerRule();

    @Test
    public void opensWithTheServersCourses() {
        // The fetch runs before the screen opens, so the screen builds from the catalogue already
        // fetched.
        FitCourseManager.getInstance().fetch(courseServer.server().getCourseUrl() + FitCourseManager.API_MAIN, "en_US",
                FitCourseManager.API_MAIN, true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start() is called on the Kotlin companion object; the shadow of the bare caller records
        // the intent it sends.
        AllCourseActivity.Companion.start(caller);
        AllCourseActivity activity = Robolectric.buildActivity(AllCourseActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        assertEquals("All workouts", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.all_course_list);
        // Layout in a fixed box creates child views, so getChildAt(0) has a row to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Abs Beginner", ((TextView) list.getChildAt(0).findViewById(R.id.tv_course_name)).getText().toString());
    }
}
