package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.model.SMAchievement;

@RunWith(RobolectricTestRunner.class)
public class ShareAchievementActivityTest {

    @Test
    public void showsBadgeTypeAndCount() {
        // as ExerciseDoneActivity opens it for a newly earned badge
        SMAchievement badge = new SMAchievement("days_10", "TYPE_DAYS", System.currentTimeMillis(), true, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAchievementActivity.class)
                .putExtra("CURRENT_ACHIEVEMENT", badge);
        ShareAchievementActivity activity = Robolectric.buildActivity(ShareAchievementActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.total_day),
                ((TextView) activity.findViewById(R.id.share_type)).getText().toString());
        assertEquals(activity.getString(R.string.badge_total_day_share, 10),
                ((TextView) activity.findViewById(R.id.share_content)).getText().toString());
    }
}
