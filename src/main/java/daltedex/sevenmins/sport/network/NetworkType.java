package daltedex.sevenmins.sport.network;

/**
 * The kind of connection the device has now.
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_2G,
    NETWORK_3G,
    NETWORK_4G,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
