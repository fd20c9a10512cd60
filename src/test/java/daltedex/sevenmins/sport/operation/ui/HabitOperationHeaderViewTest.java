/*
 * Checks the operation card that HabitOperationHeaderView fills in from the config server that
 * ConfigServerRule provides. The rule is applied around each test, and refresh starts the request.
 * The answer arrives asynchronously, so each test polls: it sleeps and idles the main looper until
 * the expected state appears or its tries run out. It then checks the card's views and the flags
 * written to PreferenceStore and SMSettings.
 */
package daltedex.sevenmins.sport.operation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import daltedex.sevenmins.sport.ConfigServerRule;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;

/** The home header's operation card, filled from the config server stand-in through AbsService. */
@RunWith(RobolectricTestRunner.class)
public class HabitOperationHeaderViewTest {

    @Rule
    public final ConfigServerRule server = new ConfigServerRule();

    @Test
    public void cardShowsTheRunningOperationFromTheServer() throws Exception {
        HabitOperationHeaderView card = new HabitOperationHeaderView(RuntimeEnvironment.getApplication());
        card.refresh();
        TextView title = card.findViewById(R.id.operationalTitleTv);
        // Polls at most 500 times with 20 ms sleeps, about 10 s, and idles the main looper each
        // time so that a result posted from the request thread reaches the view; it stops as soon
        // as the title has text.
        for (int i = 0; i < 500 && title.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Spring challenge", title.getText().toString());
        assertEquals("Work out 10 days in a row", ((TextView) card.findViewById(R.id.operationalDescTv)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.operationActionTv).getVisibility());
        // Showing a running operation also records is_in_operation in the preferences.
        assertTrue(PreferenceStore.getInstance().getBoolean("is_in_operation", false));
    }

    @Test
    public void aUserWhoTookPartGetsTheServersAdFreeTime() throws Exception {
        // The participation flag must be set before refresh, so that the server's answer is
        // applied as ad-free time.
        PreferenceStore.getInstance().putBoolean("has_participate_in_operation", true);
        new HabitOperationHeaderView(RuntimeEnvironment.getApplication()).refresh();
        // Same polling limit as above, ending when SMSettings stops showing ads.
        for (int i = 0; i < 500 && SMSettings.getInstance().shouldShowAds(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(SMSettings.getInstance().shouldShowAds());
        assertTrue(PreferenceStore.getInstance().getBoolean("ad_free_in_operation", false));
    }
}
