/*
 * Runs an online course from loading to completion against the server that CourseServerRule
 * provides. The test sets Wi-Fi as connected before launch, polls until the course name arrives,
 * and then drives the VideoView shadow through its prepared and completion callbacks. It then
 * checks the ExerciseRecord that was stored and the WorkoutCompleteActivity intent that carries
 * it.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

import daltedex.sevenmins.sport.CourseServerRule;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.ViewTrees;
import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.exercise.WorkoutCompleteActivity;

@RunWith(RobolectricTestRunner.class)
public class CourseOnlineActivityTest {

    @Rule
    public final CourseServerRule courseServer = new CourseServerRule();

    @Test
    public void onlineCoursePlaysToTheEndAndIsRecorded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The active network is set to connected Wi-Fi before the activity is built, because the
        // activity reads the network state when it starts.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = CourseOnlineActivity.createIntent(app, "c_online_stretch", "home_plan");
        CourseOnlineActivity activity = Robolectric.buildActivity(CourseOnlineActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_course_name);
        // Polls at most 300 times with 20 ms sleeps, about 6 s, idling the main looper so that the
        // course data posted from the request reaches the views.
        for (int i = 0; i < 300 && name.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Online Stretch", name.getText().toString());

        // the video view of the player: it loads the action's video, plays it once ready, reports its end
        VideoView video = ViewTrees.find(activity.findViewById(R.id.root_online_play_view), VideoView.class);
        ShadowVideoView player = shadowOf(video);
        // The video URL comes from the course URL, with "/fit/course/" replaced by
        // "/fit/media/a_plank.mp4", so the player loads the action's media from the same server.
        assertEquals(courseServer.server().getCourseUrl().replace("/fit/course/", "/fit/media/a_plank.mp4"), player.getVideoURIString());
        // Calling the prepared listener by hand stands for the media being ready, and the activity
        // reacts by starting playback.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Completion is followed by an idle so that the work it posts, saving the record and
        // opening the next screen, runs before the checks.
        player.getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();

        List<ExerciseRecord> records = ExerciseRecordRepository.getExerciseRecordDao().queryRecords(0);
        assertEquals(1, records.size());
        assertTrue(records.get(0).isComplete());
        assertEquals("c_online_stretch", records.get(0).getCourseId());
        // The record is complete for c_online_stretch, with action position 1 and 4 kcal.
        assertEquals(1, records.get(0).getActionPos());
        assertEquals(4, records.get(0).getKcal());
        Intent next;
        Intent complete = null;
        // The activity may start more than one screen, so the loop drains the started intents and
        // keeps the last one for WorkoutCompleteActivity.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (WorkoutCompleteActivity.class.getName().equals(next.getComponent().getClassName())) {
                complete = next;
            }
        }
        assertNotNull(complete);
        assertEquals("c_online_stretch", ((ExerciseRecord) complete.getSerializableExtra("exercise_record")).getCourseId());
    }
}
