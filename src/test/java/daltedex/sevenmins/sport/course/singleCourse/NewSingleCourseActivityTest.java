/*
 * Checks the newer single-course screen against the stub server. The loaded list must show the
 * course header and its actions. Start with no network must show a toast. With the network back,
 * Start downloads and starts the player, and back then goes to MainActivity. In the second test
 * the server is stopped after loading, so the download fails: nothing starts and the start button
 * stays for a retry.
 */
package daltedex.sevenmins.sport.course.singleCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import daltedex.sevenmins.sport.CourseServerRule;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.exercise.WorkoutPlayActivity;

@RunWith(RobolectricTestRunner.class)
public class NewSingleCourseActivityTest {

    @Rule
    public final CourseServerRule courseServer = new CourseServerRule();

    @Test
    public void courseShowsItsActionsAndStartDownloadsThenPlays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NewSingleCourseActivity.class)
                .putExtra("arg_course_id", "c_full_body").putExtra("arg_from", "home_plan");
        NewSingleCourseActivity activity = Robolectric.buildActivity(NewSingleCourseActivity.class, intent).setup().get();
        SingleCourseActivityTest.waitFor(activity, R.id.actionList);
        RecyclerView list = activity.findViewById(R.id.actionList);
        // Exact 1080x4000 specs make the list lay out its rows. Five items are expected, with the
        // course name in row 0 and Push-up in row 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Full Body Blast", ((TextView) list.getChildAt(0).findViewById(R.id.tv_course_name)).getText().toString());
        assertEquals("Push-up", ((TextView) list.getChildAt(2).findViewById(R.id.tv_action_name)).getText().toString());

        // no network: the videos can't be fetched
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept, so it can be put back after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the Start click must only show the no_network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.view_float_download_idle).performClick();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        // with network: Start downloads the videos from the server, then plays
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.findViewById(R.id.view_float_download_idle).performClick();
        // With the network back, Start must end in a started WorkoutPlayActivity.
        Intent play = SingleCourseActivityTest.nextStarted(activity, 0);
        assertNotNull(play);
        assertEquals(WorkoutPlayActivity.class.getName(), play.getComponent().getClassName());

        // back lands on the home screen
        activity.onBackPressed();
        // Back must start MainActivity and finish this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadStartsNoPlayAndStaysForARetry() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSingleCourseActivity.class)
                .putExtra("arg_course_id", "c_full_body").putExtra("arg_from", "home_plan");
        NewSingleCourseActivity activity = Robolectric.buildActivity(NewSingleCourseActivity.class, intent).setup().get();
        SingleCourseActivityTest.waitFor(activity, R.id.actionList);
        // The server stops only after the list has loaded, so the only thing that fails is the
        // video download.
        courseServer.server().stop();

        activity.findViewById(R.id.view_float_download_idle).performClick();

        // nextStarted returns null here, meaning no activity was started.
        assertNull(SingleCourseActivityTest.nextStarted(activity, 0));
        assertFalse(activity.isFinishing());
        // The idle start button stays visible and the screen stays open, so the user can try
        // again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_float_download_idle).getVisibility());
    }
}
