/*
 * Checks that the workout history lists only courses the catalogue knows, newest last-play time
 * first. The test fetches the catalogue once from a local stub server, then writes play times into
 * the challenge repository, and only then opens the screen. openHistory is public and static and
 * is reused by other tests. It opens the screen the way the app does, waits for the list and lays
 * out its rows.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daltedex.fit.FitCourseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.refactoring.domain.repository.ChallengeRepository;
import localserver.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class WorkoutHistoryActivityTest {

    /** Opens the history screen as the app does; its rows, laid out once loaded. */
    public static RecyclerView openHistory() throws InterruptedException {
        // A bare activity serves as the caller, so its shadow records the intent that start()
        // builds; that intent then builds the real screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WorkoutHistoryActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        WorkoutHistoryActivity activity = Robolectric.buildActivity(WorkoutHistoryActivity.class, intent).setup().get();
        RecyclerView list = null;
        // The list view appears only after loading finishes. Up to 300 rounds of a 20 ms sleep
        // plus a looper idle wait about 6 s. If the list never appears, it stays null and the
        // measure below throws.
        for (int i = 0; i < 300 && list == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.course_list);
        }
        // A fixed 1080x4000 layout makes the RecyclerView create child views, which getChildAt
        // needs. measure(0, 0) passes UNSPECIFIED specs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void historyListsTheStartedCoursesLastStartedFirst() throws Exception {
        // Port 0 lets the system pick a free port. stop() sits in finally, so a throwing fetch
        // does not leave the server running.
        CourseServer server = CourseServer.start(new File("stubs/localserver/data"), 0);
        try {
            FitCourseManager.getInstance().fetch(server.getCourseUrl() + FitCourseManager.API_MAIN, "en_US",
                    FitCourseManager.API_MAIN, true);
        } finally {
            server.stop();
        }
        // what the player stores when a workout starts
        ChallengeRepository.getInstance().updateLastPlayTime("c_leg_day", 0, 1_000L);
        // Later times mean later plays, so the expected order is 2000 before 1000. c_gone has the
        // latest time (3000) but must get no row, which is why two rows are expected rather than
        // three.
        ChallengeRepository.getInstance().updateLastPlayTime("c_abs_beginner", 0, 2_000L);
        ChallengeRepository.getInstance().updateLastPlayTime("c_gone", 0, 3_000L);

        RecyclerView list = openHistory();
        assertEquals(2, list.getChildCount());
        assertEquals("Abs Beginner", ((TextView) list.getChildAt(0).findViewById(R.id.tv_history_name)).getText().toString());
        assertEquals("Leg Day", ((TextView) list.getChildAt(1).findViewById(R.id.tv_history_name)).getText().toString());
    }
}
