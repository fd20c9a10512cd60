package daltedex.sevenmins.sport;

import android.content.Context;

import daltedex.sevenmins.sport.utils.NetworkUtils;

/** Whether an ad may be shown now: the user gets ads and a network is there. */
public class AdPriorityChecker {

    public static boolean canShow(Context context) {
        return SMSettings.getInstance().shouldShowAds() && NetworkUtils.isNetworkAvailable(context);
    }
}
