// Stand-in for the unavailable mobutils ad-mediation SDK: a full-screen ad.
package com.mobutils.android.mediation.core;

public class InterstitialAds extends Ads {
    private OnAdsCloseListener closeListener;

    public boolean isExpired() {
        return true;
    }

    public void showAsInterstitial() {
    }

    public void setOnAdsCloseListener(OnAdsCloseListener listener) {
        closeListener = listener;
    }
}
