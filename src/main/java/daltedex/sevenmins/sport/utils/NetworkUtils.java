/*
 * Reads the currently active network from ConnectivityManager and classifies it as available,
 * Wi-Fi, mobile, or a NetworkType grade. Each public check calls getActiveNetworkInfo again, so
 * every result reflects the moment of the call.
 */
package daltedex.sevenmins.sport.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import daltedex.sevenmins.sport.network.NetworkType;

public class NetworkUtils {

    /**
     * Null when the connectivity service is unavailable or no network is active; every caller
     * treats null as not connected.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Only the three cellular grades count; Wi-Fi, unknown and no-network do not.
     */
    public static boolean isMobileType(NetworkType type) {
        return type == NetworkType.NETWORK_2G || type == NetworkType.NETWORK_3G
                || type == NetworkType.NETWORK_4G;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // The checks run in order: no connected network, then Wi-Fi, then any other non-mobile
        // transport as unknown, and finally mobile by subtype.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // The listed GPRS, EDGE, CDMA, 1xRTT and iDEN subtypes are 2G and LTE is 4G; every other
        // subtype, including unknown and unlisted newer ones such as NR, falls to 3G by default.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_3G;
        }
    }
}
