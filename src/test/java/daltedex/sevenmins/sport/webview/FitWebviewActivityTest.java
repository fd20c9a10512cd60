/*
 * Opens a link the way the home list's operation card does and launches FitWebviewActivity from
 * the intent that results. It checks that the WebView loaded that URL and that
 * has_participate_in_operation is stored, then that back finishes the page.
 */
package daltedex.sevenmins.sport.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import daltedex.sevenmins.sport.helper.LinkHelper;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class FitWebviewActivityTest {

    @Test
    public void operationLinkOpensTheWebPageAndBackClosesIt() {
        // as the home list's operation card opens its link
        LinkHelper.getInstance().openLink("http://localhost:1/operation.html", "OPERATION_HOME_ITEM");
        // openLink starts the page through the application, so the application's shadow holds the
        // intent. Building the activity from that intent keeps its data and extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FitWebviewActivity page = Robolectric.buildActivity(FitWebviewActivity.class, intent).setup().get();

        // Robolectric's WebView shadow records the URL without fetching it, so localhost:1 is
        // never contacted.
        assertEquals("http://localhost:1/operation.html", shadowOf(page.getWebView()).getLastLoadedUrl());
        assertTrue(PreferenceStore.getInstance().getBoolean("has_participate_in_operation", false));

        // a page with no history of its own closes on back
        page.onBackPressed();
        // isFinishing turns true once finish() has been called on the activity.
        assertTrue(page.isFinishing());
    }
}
