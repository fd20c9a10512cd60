/*
 * Clears challenge progress and marks day 1 of the classic challenge complete, then opens the
 * thirty-day screen for the classic program. It checks the remaining days, progress text and
 * container rows, and that start opens the preview for day 2. After day 2 is marked done and
 * CHALLENGE_NEED_REFRESH is broadcast, the remaining count must drop by one and start must target
 * day 3.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.ChallengeModel;
import daltedex.sevenmins.sport.model.ProgrameModel;
import daltedex.sevenmins.sport.model.SMChallenge;

@RunWith(RobolectricTestRunner.class)
public class ThirtyDaysActivityTest {

    /**
     * Saves a completed SMChallenge for the given stage id and zero-based position.
     */
    private static void complete(String id, int pos) {
        SMChallenge day = new SMChallenge(id, pos);
        day.setComplete(true);
        SMDataHelper.getInstance().getDb().save(day);
    }

    private static String text(ThirtyDaysActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProgressStartsNextDayAndRefreshes() {
        SMDataHelper.getInstance().getDb().deleteAll(SMChallenge.class);
        complete("classic_stage_1", 0);
        ProgrameModel classic = null;
        // The loop keeps the last program with that id; if none matches, classic stays null and
        // the extra carries null.
        for (ProgrameModel program : SMDataHelper.getInstance().getProgrameDatas()) {
            if (program.get_id().equals("classic_seven_day_challenge")) {
                classic = program;
            }
        }
        // as a home program row opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirtyDaysActivity.class)
                .putExtra("CURRENT_PROGRAM", classic);
        ThirtyDaysActivity activity = Robolectric.buildActivity(ThirtyDaysActivity.class, intent).setup().get();

        assertFalse(activity.findViewById(R.id.loadingView).isShown());
        // One completed day leaves 27; the second completed day below makes it 26, one less per
        // completed day.
        assertEquals("27", text(activity, R.id.remain_day));
        assertEquals(activity.getString(R.string.seven_day_left_days), text(activity, R.id.day_left));
        assertEquals("3.0%", text(activity, R.id.remain_progress));
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.container)).getChildCount());

        activity.findViewById(R.id.btn_start).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("classic_stage_2", ((ChallengeModel) preview.getSerializableExtra("CURRENT_PROGRAM")).get_id());
        // The preview receives position 1, the same zero-based position complete uses for day 2.
        assertEquals(1, preview.getIntExtra("POSITION_OF_WEEK", -1));

        // day 2 done: the finish screen asks for a refresh
        complete("classic_stage_2", 1);
        activity.sendBroadcast(new Intent("CHALLENGE_NEED_REFRESH"));
        // Broadcast receivers run on the main looper, so it is idled before the refreshed count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("26", text(activity, R.id.remain_day));
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals("classic_stage_3", ((ChallengeModel) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra("CURRENT_PROGRAM")).get_id());
    }
}
