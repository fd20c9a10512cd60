package daltedex.sevenmins.sport.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.activity.ShareAchievementActivity;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.SMAchievement;

@RunWith(RobolectricTestRunner.class)
public class AchievementFragmentTest {

    @Test
    public void aCompletedBadgeCountsAndOpensItsShareScreen() {
        List<SMAchievement> days1 = SMDataHelper.getInstance().getDb().query(
                new QueryBuilder<>(SMAchievement.class).whereEquals("p_id", "days_1"));
        days1.get(0).isComplete = true;
        SMDataHelper.getInstance().getDb().update(days1.get(0));

        MainActivity main = WorkoutFragmentTest.startMain();
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.badge_finished, "1/9"),
                ((TextView) main.findViewById(R.id.days_tv)).getText().toString());
        assertEquals(main.getString(R.string.badge_finished, "0/9"),
                ((TextView) main.findViewById(R.id.workouts_tv)).getText().toString());

        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.days_1).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareAchievementActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("days_1", ((SMAchievement) share.getSerializableExtra("CURRENT_ACHIEVEMENT")).p_id);
    }
}
