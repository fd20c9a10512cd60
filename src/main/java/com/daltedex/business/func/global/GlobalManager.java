package com.daltedex.business.func.global;

import com.daltedex.business.base.AccountConfig;
import com.mobutils.android.mediation.core.InterstitialAds;

/**
 * The exit interstitial: kept ready and shown when the user leaves the app.
 */
public interface GlobalManager {
    void init();

    void create();

    void destroy();

    void exitAdsShow(AccountConfig.ADBean adBean);

    InterstitialAds getExitAds();

    void setExitAds(InterstitialAds exitAds);
}
