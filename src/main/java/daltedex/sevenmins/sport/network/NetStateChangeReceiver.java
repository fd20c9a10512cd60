/*
 * Tells registered observers when connectivity is lost or when a network type becomes available. A
 * single lazily created instance is both the broadcast receiver that register and unregister
 * attach to a context and the owner of the observer list. Each connectivity broadcast is turned
 * into a NetworkType and fanned out in insertion order. Unregistering on a context where it was
 * never registered makes the platform throw.
 */
package daltedex.sevenmins.sport.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import daltedex.sevenmins.sport.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * Shared through the static methods and onReceive; addListener refuses null and duplicates.
     */
    private List<NetStateChangeObserver> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored, although register only subscribes to this
        // one.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkType networkType = NetworkUtils.getNetworkType(context);
            dispatchNetworkState(networkType);
        }
    }

    public static void register(@NonNull Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(InstanceHolder.INSTANCE, filter);
    }

    public static void unregister(@NonNull Context context) {
        context.unregisterReceiver(InstanceHolder.INSTANCE);
    }

    public static void addListener(NetStateChangeObserver listener) {
        if (listener != null && !InstanceHolder.INSTANCE.listeners.contains(listener)) {
            InstanceHolder.INSTANCE.listeners.add(listener);
        }
    }

    public static void removeListener(NetStateChangeObserver listener) {
        if (listener != null && InstanceHolder.INSTANCE.listeners != null) {
            InstanceHolder.INSTANCE.listeners.remove(listener);
        }
    }

    private void dispatchNetworkState(NetworkType type) {
        // NETWORK_NO calls onNetDisconnected; any other type calls onNetConnected with that type.
        if (type == NetworkType.NETWORK_NO) {
            for (NetStateChangeObserver listener : listeners) {
                listener.onNetDisconnected();
            }
        } else {
            for (NetStateChangeObserver listener : listeners) {
                listener.onNetConnected(type);
            }
        }
    }

    /**
     * The holder class is loaded on first use of INSTANCE, so the receiver is created lazily and
     * only once.
     */
    private static class InstanceHolder {
        private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    }

}
