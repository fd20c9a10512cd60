package daltedex.sevenmins.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.daltedex.business.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import daltedex.sevenmins.sport.CApplication;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.ViewTrees;
import daltedex.sevenmins.sport.ui.AbsGdprView;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    static boolean consentShown;

    /**
     * Starts what the launcher starts and runs the splash until it hands on, agreeing to the
     * consent view if it shows (it holds the splash until then); returns that intent.
     */
    public static Intent launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        consentShown = false;
        // bbase init reports from its own thread, then the splash stays up for at least 2 s
        for (int i = 0; i < 200 && !welcome.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AbsGdprView consent = ViewTrees.find(welcome.getWindow().getDecorView(), AbsGdprView.class);
            if (consent != null && !consentShown) {
                consentShown = true;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                assertFalse(welcome.isFinishing());
                consent.findViewById(R.id.agreeBtn).performClick();
            }
        }
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOpensGuideAndLaterLaunchesOpenMain() throws Exception {
        CApplication.isOldUser = false;
        Intent first = launch();
        // the first run shows the consent; Agree moves on
        assertTrue(consentShown);
        assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(WelcomeActivity.isFirstInstall);
        assertFalse(CApplication.isOldUser);

        // the guide is still pending: the next launch shows it again
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(consentShown);
        assertTrue(CApplication.isOldUser);
        assertFalse(WelcomeActivity.isFirstInstall);

        // the guide's OK clears the flag
        SharePreUtils.getInstance().putBoolean("NEED_SHOW_GUIDE", false);
        Intent main = launch();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("start_from_welcome", false));
    }
}
