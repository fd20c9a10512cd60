package daltedex.sevenmins.sport.network;

/**
 * Told by {@link NetStateChangeReceiver} when the connection goes or comes back.
 */
public interface NetStateChangeObserver {

    void onNetDisconnected();

    void onNetConnected(NetworkType networkType);
}
