/*
 * Adds the exit progress fragment to a bare host and checks that its view starts with a progress
 * bar.
 */
package daltedex.sevenmins.sport.exit;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitProgressFragmentTest {

    @Test
    public void exitPageShowsItsProgress() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExitProgressFragment fragment = ExitProgressFragment.Companion.newInstance();
        // commitNow attaches the fragment synchronously, so getView() is filled in on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup page = (ViewGroup) fragment.getView();
        // The page root is a ViewGroup whose first child must be the ProgressBar.
        assertTrue(page.getChildAt(0) instanceof ProgressBar);
    }
}
