// Stand-in for the unavailable mobutils ad-mediation SDK: the mediation entry point. Sources are kept, but no network is
// linked: every request fails with no fill and every fetch finds nothing.
package com.mobutils.android.mediation.sdk;

import android.content.Context;

import com.mobutils.android.mediation.core.AdViewElement;
import com.mobutils.android.mediation.core.BannerAds;
import com.mobutils.android.mediation.core.InterstitialAds;
import com.mobutils.android.mediation.core.NativeAds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps one instance. initialize only sets sInitialized, and the create methods only record the ad
 * space in mSources. requestAd calls onFailed at once on the calling thread, before it returns.
 */
public class AdManager {
    public static boolean sDebugMode;
    public static boolean sInitialized;

    private static final AdManager sInstance = new AdManager();
    private final Set<Integer> mSources = new HashSet<>();

    public static AdManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context, IAdDataCollector collector, IUtility utility) {
        sInitialized = true;
    }

    public void createNativeAdsSource(int adSpace, int loadCount) {
        mSources.add(adSpace);
    }

    public void createNativeAdsSource(int adSpace, int loadCount, BannerSize bannerSize) {
        mSources.add(adSpace);
    }

    public void createInterstitialAdsSource(int adSpace) {
        mSources.add(adSpace);
    }

    public void createBannerAdsSource(int adSpace) {
        mSources.add(adSpace);
    }

    public void setClickableView(int adSpace, List<AdViewElement> elements, boolean enableIncentiveAd) {
    }

    public void setClickableView(int adSpace, IAdsLoaderType type, List<AdViewElement> elements, boolean enableIncentiveAd) {
    }

    public void startAutoCache(int adSpace) {
    }

    public void stopAutoCache(int adSpace) {
    }

    public void requestAd(Context context, int adSpace, AdsSource.LoadAdsCallBack callBack) {
        if (callBack != null) {
            callBack.onFailed();
        }
    }

    public List<NativeAds> fetchNativeAd(Context context, int adSpace) {
        return new ArrayList<>();
    }

    public InterstitialAds fetchInterstitialAds(Context context, int adSpace) {
        return null;
    }

    public BannerAds fetchBannerAds(Context context, int adSpace) {
        return null;
    }

    public boolean hasCache(int adSpace) {
        return false;
    }

    public void finishRequest(int adSpace) {
    }
}
