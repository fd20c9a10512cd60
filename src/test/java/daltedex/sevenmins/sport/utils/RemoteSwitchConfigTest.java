package daltedex.sevenmins.sport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.utils.SharePreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.ConfigServer;

/** Remote switches from the config server stand-in (HTTPS on this machine). */
@RunWith(RobolectricTestRunner.class)
public class RemoteSwitchConfigTest {

    private static final File DATA = new File("stubs/localserver/data");

    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", new File(DATA, "config_server_trust.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(ConfigServer.KEYSTORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        server = ConfigServer.start(DATA, 0);
        SharePreUtils.getInstance().putString(ServerLocatorAssist.KEY_SERVER_ADDRESS, server.getAddress());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void switchesFetchedFromTheServerReplaceTheShippedDefaults() throws Exception {
        RemoteSwitchConfig config = RemoteSwitchConfig.getInstance();
        assertEquals(Boolean.TRUE, config.getSwitchState("seven_workout_0"));

        Activator.getInstance(bbase.app()).activate();
        SharePreUtils.getInstance().putLong("switches_request_first_time", System.currentTimeMillis() - 13 * 60 * 1000L);
        config.fetchConfigFromNet(false);
        for (int i = 0; i < 500 && !Boolean.FALSE.equals(config.getSwitchState("seven_workout_0")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Boolean.FALSE, config.getSwitchState("seven_workout_0"));
        assertEquals(Boolean.TRUE, config.getSwitchState("seven_gift_interstitial"));
        assertTrue(server.getLastBody().contains("\"os_name\":\"Android\""));
        assertTrue(SharePreUtils.getInstance().getString("FIT_SWITCHES_CONFIG", "").contains("seven_workout_0"));
    }
}
