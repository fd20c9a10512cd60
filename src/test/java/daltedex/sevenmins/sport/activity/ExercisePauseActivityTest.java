/*
 * Opens ExercisePauseActivity with an exercise name and percent as extras and checks that both are
 * shown. It then sends the CLOSE_BROADCAST action and checks that the screen finishes. Idling the
 * main looper delivers the broadcast to the screen's receiver, which Robolectric does not do on
 * its own.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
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

import daltedex.sevenmins.sport.R;

@RunWith(RobolectricTestRunner.class)
public class ExercisePauseActivityTest {

    @Test
    public void showsExerciseAndCloseBroadcastClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExercisePauseActivity.class)
                .putExtra("EXERCISE_NAME", "Plank").putExtra("EXERCISE_PERCENT", "58%");
        ExercisePauseActivity pause = Robolectric.buildActivity(ExercisePauseActivity.class, intent).setup().get();
        assertEquals("Plank", ((TextView) pause.findViewById(R.id.exercise_name)).getText().toString());
        // The percent is passed as an already formatted string and must be shown unchanged.
        assertEquals("58%", ((TextView) pause.findViewById(R.id.exercise_percent)).getText().toString());

        // the notification's close action
        pause.sendBroadcast(new Intent("CLOSE_BROADCAST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pause.isFinishing());
    }
}
