package daltedex.sevenmins.sport.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.activity.ShareAchievementActivity;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.utils.WorkoutStateHelper;

/** The Track (Me) and Achievement tabs of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Before
    public void clean() {
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMBMI.class);
        SMDataHelper.getInstance().getLiteOrm().deleteAll(SMAchievement.class);
    }

    @Test
    public void weightSavedOnTheTrackTabShowsTheComputedBmi() {
        MainActivity activity = WorkoutFragmentTest.startMain();
        activity.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_available_layout).getVisibility());

        activity.findViewById(R.id.setting_weight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.weight_dialog_weight)).setText("70");
        ((EditText) dialog.findViewById(R.id.weight_dialog_height)).setText("175");
        dialog.findViewById(R.id.weight_dialog_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.not_available_layout).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.currentBMI)).getText().toString().startsWith("22.8"));
        assertEquals("70.0KG", ((TextView) activity.findViewById(R.id.currentWeight)).getText().toString());
    }

    @Test
    public void achievementTabCountsBadgesAndOpensAnEarnedOne() {
        WorkoutStateHelper.init();
        SMAchievement earned = null;
        for (SMAchievement a : SMDataHelper.getInstance().getLiteOrm().query(SMAchievement.class)) {
            if ("workouts_3".equals(a.getP_id())) {
                earned = a;
            }
        }
        earned.setComplete(true);
        earned.setNewTag(true);
        SMDataHelper.getInstance().getLiteOrm().update(earned);

        MainActivity activity = WorkoutFragmentTest.startMain();
        activity.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.badge_finished, "1/9"),
                ((TextView) activity.findViewById(R.id.workouts_tv)).getText().toString());
        assertEquals(activity.getString(R.string.badge_finished, "0/9"),
                ((TextView) activity.findViewById(R.id.combo_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.workouts_3_tag).getVisibility());

        activity.findViewById(R.id.workouts_3).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.workouts_3_tag).getVisibility());
        assertEquals(ShareAchievementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
