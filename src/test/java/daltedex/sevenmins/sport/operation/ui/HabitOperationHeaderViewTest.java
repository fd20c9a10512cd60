package daltedex.sevenmins.sport.operation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.utils.SharePreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;
import localserver.ConfigServer;

/** The home header's operation card, filled from the config server stand-in through AbsService. */
@RunWith(RobolectricTestRunner.class)
public class HabitOperationHeaderViewTest {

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
    public void cardShowsTheRunningOperationFromTheServer() throws Exception {
        HabitOperationHeaderView card = new HabitOperationHeaderView(RuntimeEnvironment.getApplication());
        card.refresh();
        TextView title = card.findViewById(R.id.operationalTitleTv);
        for (int i = 0; i < 500 && title.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Spring challenge", title.getText().toString());
        assertEquals("Work out 10 days in a row", ((TextView) card.findViewById(R.id.operationalDescTv)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.operationActionTv).getVisibility());
        assertTrue(PreferenceStore.getInstance().getBoolean("is_in_operation", false));
    }
}
