/*
 * Opens the badge share screen for a "days_10" badge of TYPE_DAYS and checks its type and content
 * texts. A second test runs the Facebook share path with real graphics and the Facebook SDK
 * started. It waits for the share to finish on a background thread and checks that the SDK's
 * FacebookActivity is launched.
 */
package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.model.SMAchievement;

@RunWith(RobolectricTestRunner.class)
public class ShareAchievementActivityTest {

    private static ShareAchievementActivity openBadge() {
        // as ExerciseDoneActivity opens it for a newly earned badge
        SMAchievement badge = new SMAchievement("days_10", "TYPE_DAYS", System.currentTimeMillis(), true, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAchievementActivity.class)
                .putExtra("CURRENT_ACHIEVEMENT", badge);
        return Robolectric.buildActivity(ShareAchievementActivity.class, intent).setup().get();
    }

    @Test
    public void showsBadgeTypeAndCount() {
        ShareAchievementActivity activity = openBadge();

        assertEquals(activity.getString(R.string.total_day),
                ((TextView) activity.findViewById(R.id.share_type)).getText().toString());
        // The count 10 filled into the share string matches the 10 in the badge id.
        assertEquals(activity.getString(R.string.badge_total_day_share, 10),
                ((TextView) activity.findViewById(R.id.share_content)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void facebookShareDecodesTheCardAndOpensTheShareDialog() throws Exception {
        // as a device does: INTERNET granted at install, the SDK's init provider created at start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // setupContentProvider creates the provider and runs its onCreate, which starts the SDK
        // before the share button is used.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        ShareAchievementActivity activity = openBadge();

        activity.findViewById(R.id.shareFacebook).performClick();
        // the upload runs on OkHttp's thread; with no campaign server the default link is shared
        Intent dialog = null;
        // Polls for up to 100 * 50 ms = 5 seconds, idling the main looper each pass so callbacks
        // posted from the background thread run; started intents without a component are skipped.
        // If none turns up, dialog stays null and the assertion below fails with a
        // NullPointerException.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            dialog = next != null && next.getComponent() != null ? next : null;
        }
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
    }
}
