/*
 * Checks that listeners registered on NetStateChangeReceiver hear about network changes in the
 * order they happen. changeNetwork sets the active network on the ConnectivityManager shadow,
 * broadcasts CONNECTIVITY_ACTION and idles the main looper so the broadcast is delivered before it
 * returns. The anonymous observer writes each callback into calls, and the test compares that list
 * with the expected sequence.
 */
package daltedex.sevenmins.sport.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetStateChangeReceiverTest {

    /**
     * Holds the callbacks in the order they arrive, so the assertion checks their order as well as
     * their content.
     */
    private final List<String> calls = new ArrayList<>();

    private final NetStateChangeObserver observer = new NetStateChangeObserver() {
        @Override
        public void onNetDisconnected() {
            calls.add("disconnected");
        }

        @Override
        public void onNetConnected(NetworkType networkType) {
            calls.add("connected " + networkType);
        }
    };

    /**
     * Listeners are added through a static method, so the observer is removed after each test to
     * keep it from hearing broadcasts in later tests.
     */
    @After
    public void tearDown() {
        NetStateChangeReceiver.removeListener(observer);
    }

    private void changeNetwork(NetworkInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appTellsListenersWhenTheNetworkGoesAndComesBack() {
        NetStateChangeReceiver.addListener(observer);

        // A null active network is reported as a disconnect; the Wi-Fi network that follows is
        // reported with its type, NETWORK_WIFI.
        changeNetwork(null);
        changeNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        List<String> expected = new ArrayList<>();
        expected.add("disconnected");
        expected.add("connected NETWORK_WIFI");
        assertEquals(expected, calls);
    }
}
