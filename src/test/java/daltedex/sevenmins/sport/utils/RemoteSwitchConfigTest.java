/*
 * Checks that RemoteSwitchConfig starts from its shipped defaults ("seven_workout_0" true) and,
 * after a fetch from ConfigServerRule's server, holds the server's values. It also checks that the
 * request body carried os_name and time_stamp and that the fetched switches were saved under
 * FIT_SWITCHES_CONFIG. Activation and a backdated first-request time are set up before the fetch.
 */
package daltedex.sevenmins.sport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.utils.SharePreUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import daltedex.sevenmins.sport.ConfigServerRule;

/** Remote switches from the config server stand-in (HTTPS on this machine). */
@RunWith(RobolectricTestRunner.class)
public class RemoteSwitchConfigTest {

    @Rule
    public final ConfigServerRule server = new ConfigServerRule();

    @Test
    public void switchesFetchedFromTheServerReplaceTheShippedDefaults() throws Exception {
        RemoteSwitchConfig config = RemoteSwitchConfig.getInstance();
        assertEquals(Boolean.TRUE, config.getSwitchState("seven_workout_0"));

        // Activation stores a token before the request is built.
        Activator.getInstance(bbase.app()).activate();
        // Puts the first request 13 × 60 × 1000 = 780000 ms in the past.
        SharePreUtils.getInstance().putLong("switches_request_first_time", System.currentTimeMillis() - 13 * 60 * 1000L);
        config.fetchConfigFromNet(false);
        // Polls up to 500 × 20 ms, about 10 s, until the switch reads FALSE. Boolean.FALSE.equals
        // keeps looping while the state is still TRUE or null.
        for (int i = 0; i < 500 && !Boolean.FALSE.equals(config.getSwitchState("seven_workout_0")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Boolean.FALSE, config.getSwitchState("seven_workout_0"));
        assertEquals(Boolean.TRUE, config.getSwitchState("seven_gift_interstitial"));
        assertTrue(server.server().getLastBody().contains("\"os_name\":\"Android\""));
        // the shipped defaults carry no referrer, so loading them keeps the time stamp in the request
        assertTrue(server.server().getLastBody().contains("\"time_stamp\""));
        // The fetched switches are written to SharePreUtils, not only held in memory.
        assertTrue(SharePreUtils.getInstance().getString("FIT_SWITCHES_CONFIG", "").contains("seven_workout_0"));
    }
}
