/*
 * Opens day 1 of the classic challenge in the preview screen and takes the play intent started by
 * its go button. Playing it, the test steps the main looper's clock so the per-second countdown
 * can be checked. The first action counts down from 35, and pause opens the pause screen while the
 * countdown stands still. Resume carries on to the next action, and once every action has run the
 * done screen starts and the player stops.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.ChallengeModel;

@RunWith(RobolectricTestRunner.class)
public class ProgramPlayActivityTest {

    /**
     * idleFor moves the paused main looper's clock forward and runs every task that falls due in
     * that span, so each second advanced is one countdown tick.
     */
    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void goPlaysEachActionPausesResumesAndEndsOnDone() {
        ChallengeModel day1 = SMDataHelper.getInstance().getChallengeClassicDatas().get(0);
        Intent previewIntent = new Intent(RuntimeEnvironment.getApplication(), WorkoutPreviewActivity.class)
                .putExtra("CURRENT_PROGRAM", day1).putExtra("POSITION_OF_WEEK", 0);
        WorkoutPreviewActivity preview = Robolectric.buildActivity(WorkoutPreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.btn_go).performClick();
        Intent playIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(ProgramPlayActivity.class.getName(), playIntent.getComponent().getClassName());

        ProgramPlayActivity play = Robolectric.buildActivity(ProgramPlayActivity.class, playIntent).setup().get();
        TextView name = play.findViewById(R.id.play_action_name);
        TextView countdown = play.findViewById(R.id.play_countdown);
        // isPlaying is static, so it is read from the class rather than from this instance.
        assertTrue(ProgramPlayActivity.isPlaying);
        // 420 s over 12 actions: 35 s each
        assertEquals(play.getString(R.string.action_name_jumping_jacks), name.getText().toString());
        assertEquals("35", countdown.getText().toString());
        advance(14);
        // After 14 seconds the countdown reads 35 - 14 = 21.
        assertEquals("21", countdown.getText().toString());

        play.findViewById(R.id.play_pause).performClick();
        Intent pauseIntent = shadowOf(play).getNextStartedActivity();
        assertEquals(ExercisePauseActivity.class.getName(), pauseIntent.getComponent().getClassName());
        assertEquals(name.getText().toString(), pauseIntent.getStringExtra("EXERCISE_NAME"));
        // 14 of 420 seconds is about 3.3 percent, shown as "3%".
        assertEquals("3%", pauseIntent.getStringExtra("EXERCISE_PERCENT"));
        // Sixty seconds pass while paused and the countdown still reads 21, so the timer must not
        // run during the pause.
        advance(60);
        assertEquals("21", countdown.getText().toString());

        // The pause screen is built from the recorded intent, because Robolectric records started
        // activities without launching them.
        ExercisePauseActivity pause = Robolectric.buildActivity(ExercisePauseActivity.class, pauseIntent).setup().get();
        pause.findViewById(R.id.btnResume).performClick();
        assertTrue(pause.isFinishing());
        // The 21 seconds left finish jumping jacks, so wall sit begins with a full 35.
        advance(21);
        assertEquals(play.getString(R.string.action_name_wall_sit), name.getText().toString());
        assertEquals("35", countdown.getText().toString());

        // the other eleven actions, and the timer's last tick
        advance(11 * 35 + 1);
        // Advancing 386 seconds must have finished every action, so the next started intent is the
        // done screen.
        Intent done = shadowOf(play).getNextStartedActivity();
        assertEquals(ExerciseDoneActivity.class.getName(), done.getComponent().getClassName());
        // The done screen gets the same day that was played, classic_stage_1.
        assertEquals("classic_stage_1", ((ChallengeModel) done.getSerializableExtra("CURRENT_PROGRAM")).get_id());
        assertTrue(play.isFinishing());
        assertFalse(ProgramPlayActivity.isPlaying);
    }
}
