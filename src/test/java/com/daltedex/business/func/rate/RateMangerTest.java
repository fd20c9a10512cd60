/*
 * Shows the rating dialog in a fresh activity, taps one row of its star list and checks where each
 * choice leads. The top row reports five stars and opens the Play Store page for the app's
 * package. The bottom row reports one star and falls back to a toast with the feedback address,
 * because no mail app is installed.
 */
package com.daltedex.business.func.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import daltedex.sevenmins.sport.ViewTrees;

@RunWith(RobolectricTestRunner.class)
public class RateMangerTest {
    /**
     * An array field, so the anonymous listener can record the last rating it received.
     */
    private final int[] rated = {0};

    /**
     * Taps the row at the given position and requires the dialog to close on that tap. The
     * returned activity is the one that receives any intent started.
     */
    private BBaseActivity showAndPick(int position) {
        BBaseActivity activity = Robolectric.buildActivity(BBaseActivity.class).setup().get();
        bbase.rate().setShortTitle("Seven");
        bbase.rate().setOnRateClickListener(new RateManger.onRateClickListener() {
            @Override
            public void onRateClick(int rate) {
                rated[0] = rate;
            }
        });
        bbase.rate().showRateDialog(activity, "feedback@mail.example");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView stars = ViewTrees.find(dialog.getWindow().getDecorView(), ListView.class);
        stars.performItemClick(null, position, position);
        assertFalse(dialog.isShowing());
        return activity;
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        BBaseActivity activity = showAndPick(0);
        // Position 0 gives 5 and position 4 gives 1, so the rows run from five stars down.
        assertEquals(5, rated[0]);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void oneStarAsksForFeedbackMail() {
        BBaseActivity activity = showAndPick(4);
        assertEquals(1, rated[0]);
        assertEquals("No email app found. Please write to feedback@mail.example", ShadowToast.getTextOfLatestToast());
    }
}
