/*
 * Checks CashEncourageRuleActivity for a user who is not signed in. The test starts it through its
 * static start method from a plain host activity, builds it from the captured intent so it gets
 * the same extras, and checks that the step text shows and that the sign-in row is visible in
 * place of the workout row. A click on the close icon must finish it.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daltedex.sevenmins.sport.R;

@RunWith(RobolectricTestRunner.class)
public class CashEncourageRuleActivityTest {

    @Test
    public void signedOutUserSeesTheStepsAndTheSignInRowAndCloseFinishes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CashEncourageRuleActivity.start(host);
        // Building the activity from the intent that start() produced makes the test go through
        // the same launch path as the app.
        Intent started = shadowOf(host).getNextStartedActivity();
        CashEncourageRuleActivity activity = Robolectric.buildActivity(CashEncourageRuleActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Step 2", ((TextView) activity.findViewById(R.id.tv_step2)).getText().toString());
        // A signed-out user sees the sign-in container, and the workout container is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_login_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_workout_container).getVisibility());

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
