/*
 * Hosts NewWorkoutsFragment in a bare FragmentActivity and waits until its RecyclerView shows the
 * courses served by CourseServerRule. It then checks that three named cards are bound and that
 * tapping the plan card starts MultiCourseActivity with the plan's id. The card helper forces a
 * measure and layout pass before each search, so the list has bound children to look through even
 * though no real window draws it.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import daltedex.sevenmins.sport.CourseServerRule;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.course.multiCourse.MultiCourseActivity;

@RunWith(RobolectricTestRunner.class)
public class NewWorkoutsFragmentTest {

    @Rule
    public final CourseServerRule courseServer = new CourseServerRule();

    /** The bound course card whose name reads the given text, or null. */
    private static View card(RecyclerView list, int nameId, String name) {
        // Measures and lays out the list at exactly 1080 × 20000 px. A RecyclerView lays out only
        // the children that fit in its height, so the tall size lets every card bind at once. With
        // a small height, lower cards would be missing and card would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(nameId);
            // contentEquals compares the CharSequence without building a String. Rows that have no
            // view with nameId are skipped.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void homeListShowsTheServerCoursesAndAPlanCardOpensItsPlan() throws Exception {
        // nothing in this version hosts the page: a plain activity does
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so the fragment's views exist when
        // findViewById runs on the next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewWorkoutsFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recyclerView_program);
        // Waits up to 300 × 20 ms, about 6 s, for the plan card as the sign that the server list
        // has been bound. The two other cards are then asserted without a wait of their own.
        for (int i = 0; i < 300 && card(list, R.id.tv_program_name, "14-Day Plan") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(card(list, R.id.tv_program_name, "Abs Beginner"));
        assertNotNull(card(list, R.id.tv_program_name, "Leg Day"));
        card(list, R.id.tv_program_name, "14-Day Plan").performClick();
        // getNextStartedActivity takes the intent off the application's record of started
        // activities. If nothing was started it returns null and next.getComponent() throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultiCourseActivity.class.getName(), next.getComponent().getClassName());
        // The plan's course id travels as a Serializable extra under EXTRA_FIT_COURSE_ID.
        assertEquals("c_plan_14", next.getSerializableExtra("EXTRA_FIT_COURSE_ID"));
    }
}
