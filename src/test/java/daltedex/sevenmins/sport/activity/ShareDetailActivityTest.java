/*
 * Sends ShareDetailActivity the extras bundle for a finished challenge day. It checks each card
 * text and that the background image is set. It then taps "Others" and checks the text of the send
 * intent inside the chooser.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import daltedex.sevenmins.sport.R;

@RunWith(RobolectricTestRunner.class)
public class ShareDetailActivityTest {

    private static String text(ShareDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fillsCardForFinishedChallengeDay() {
        // the bundle ExerciseDoneActivity sends
        Bundle bundle = new Bundle();
        bundle.putString("PROGRAM_NAME", "HIIT Challenge");
        bundle.putString("PROGRAM_COUNTS", "3");
        bundle.putInt("PROGRAM_SHARE_TYPE", 0);
        bundle.putString("CURRENT_PROGRAM", "hiit_stage_3");
        bundle.putString("PROGRAM_TIMES", "3 times");
        bundle.putString("PROGRAM_CIRCUITS", "2");
        bundle.putString("PROGRAM_KCAL", "26");
        bundle.putBoolean("NEEDS_SHOW_DAY", false);
        bundle.putString("PROGRAM_EXERCISES", "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailActivity.class).putExtras(bundle);
        ShareDetailActivity activity = Robolectric.buildActivity(ShareDetailActivity.class, intent).setup().get();

        assertEquals("HIIT Challenge", text(activity, R.id.program_name));
        assertEquals("3", text(activity, R.id.program_counts));
        // The bundle gives "3 times" while the count view shows "3" from PROGRAM_COUNTS, so only
        // the word "times" is expected here.
        assertEquals("times", text(activity, R.id.program_times));
        // No bundle value is 7, so this text must be produced by the activity and not copied from
        // an extra.
        assertEquals("7", text(activity, R.id.program_days));
        assertEquals("12", text(activity, R.id.program_exercises));
        assertEquals("26", text(activity, R.id.program_kcal));
        assertEquals(activity.getString(R.string.exercise_kcal), text(activity, R.id.program_kcal_unit));
        assertNotNull(((ImageView) activity.findViewById(R.id.share_background)).getDrawable());

        activity.findViewById(R.id.shareOthers).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is filled with the program name, 2 (the PROGRAM_CIRCUITS value) and 26
        // (the PROGRAM_KCAL value), passed here as ints.
        assertEquals(activity.getString(R.string.single_program_shares, "HIIT Challenge", 2, 26),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
