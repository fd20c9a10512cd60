/*
 * Declares the contract for loading, showing and tracking interstitial, banner and native ads,
 * each addressed by an integer ad position id. The methods fall into groups: initialization,
 * synchronous fetches that return an ad object, network fetches that report through the nested
 * callback interfaces, and show helpers that place an ad into a container, a BBaseAdView or a
 * template AdView. Most operations come as overload families in which shorter forms omit
 * listeners, a retry count, a surface value or a foreground-check flag. What an implementation
 * uses in place of omitted arguments is decided by the implementation. Separate string-keyed
 * methods report show, failure, page-view, click and close events per ad unit and optional
 * channel.
 */
package com.daltedex.business.func.ads;

import android.view.ViewGroup;

import com.daltedex.business.base.AccountConfig;
import com.mobutils.android.mediation.core.AdTemplate;
import com.mobutils.android.mediation.core.AdView;
import com.mobutils.android.mediation.core.AdViewElement;
import com.mobutils.android.mediation.core.Ads;
import com.mobutils.android.mediation.core.BannerAds;
import com.mobutils.android.mediation.core.InterstitialAds;
import com.mobutils.android.mediation.core.NativeAds;
import com.mobutils.android.mediation.sdk.AdsSource;
import com.mobutils.android.mediation.sdk.IAdsLoaderType;

import java.util.List;

public interface AdsManager {
    /**
     * 广告位初始化
     */
    void init();

    /**
     * Lets callers check whether init has finished before they request ads.
     */
    public boolean isInitComplete();

    public InterstitialAds fetchInterstitialAd(int adId);

    /**
     * Asynchronous counterpart of fetchInterstitialAd. The outcome arrives through onSuccess with
     * the ad or through onFailed, which carries no reason.
     */
    public void fetchInterstitialAdByNet(int adId, OnInterstitialAdFetchCallback callback);

    public BannerAds fetchBannerAd(int adId);

    public void fetchBannerAdByNet(int adId, OnBannerAdFetchCallback callback);

    public void fetchNativeAdByNet(int adId, OnNativeAdFetchCallback callback);

    /**
     * Takes the same ad position id that the fetch and show methods use.
     */
    void finishRequest(int adId);

    public NativeAds fetchNativeAd(int adPositionId);

    /**
     * Plural form of fetchNativeAd, returning a list for one position id.
     */
    public List<NativeAds> fetchNativeAds(int adPositionId);

    /**
     * Deprecated in favour of the showAdByNativeUseTemplate family, which takes the target AdView
     * as an argument instead of returning one.
     */
    @Deprecated
    AdView getNativeAdView(int adId, AdTemplate adTemplate, OnNativeAdFetchCallback callback);

    @Deprecated
    AdView getNativeAdView(int adId, AdTemplate adTemplate, Ads.OnAdsClickListener clickListener, OnNativeAdFetchCallback callback);

    /**
     * Takes a boxed Integer rather than an int, unlike the other id-based methods, and maps the id
     * to its AccountConfig.ADBean entry.
     */
    AccountConfig.ADBean findAdById(Integer adId);

    public void showCacheAdsInterstitial(int adId, OnInterstitialAdFetchCallback callback);

    public void showCacheAdsInterstitial(int adId, OnInterstitialAdFetchCallback callback, int retryCount);

    /**
     * Longest overload of the interstitial cache-show family. The two shorter forms drop the
     * foreground flag, or both the flag and the retry count.
     */
    public void showCacheAdsInterstitial(int adId, OnInterstitialAdFetchCallback callback, int retryCount, boolean checkShowAdViewInForeground);

    public void showCacheAdsBanner(int adId, OnBannerAdFetchCallback callback);

    public void showCacheAdsBanner(int adId, OnBannerAdFetchCallback callback, int retryCount);

    public void showCacheAdsBanner(int adId, OnBannerAdFetchCallback callback, int retryCount, boolean checkShowAdViewInForeground);

    public void showCacheAdsNative(int adId, OnNativeAdFetchCallback callback);

    public void showCacheAdsNative(int adId, OnNativeAdFetchCallback callback, int retryCount);

    public void showCacheAdsNative(int adId, OnNativeAdFetchCallback callback, int retryCount, boolean checkShowAdViewInForeground);

    /**
     * Each of the three fetch callbacks reports exactly one outcome type: the loaded ad object of
     * its format, or a failure without detail.
     */
    public interface OnInterstitialAdFetchCallback {
        void onSuccess(InterstitialAds ad);

        void onFailed();
    }

    public interface OnNativeAdFetchCallback {
        void onSuccess(NativeAds ad);

        void onFailed();
    }

    public interface OnBannerAdFetchCallback {
        void onSuccess(BannerAds ad);

        void onFailed();
    }

    /**
     * 拉取广告
     */
    void showAdByInterstitial(int adId, Ads.OnAdsClickListener clickListener, Ads.OnAdsCloseListener closeListener, AdsManager.OnInterstitialAdFetchCallback callback);

    /**
     * Adds the foreground-check flag to the listener-taking form. Click and close events go to the
     * listeners, and the load outcome goes to the callback.
     */
    void showAdByInterstitial(int adId, Ads.OnAdsClickListener clickListener, Ads.OnAdsCloseListener closeListener, AdsManager.OnInterstitialAdFetchCallback callback,
                              boolean checkShowAdViewInForeground);

    void showAdByInterstitial(int adId);

    void showAdByInterstitial(int adId, AdsManager.OnInterstitialAdFetchCallback callback);

    void showAdByBanner(int adId, ViewGroup container, Ads.OnAdsClickListener clickListener, AdsManager.OnBannerAdFetchCallback callback);

    void showAdByBanner(int adId, ViewGroup container, Ads.OnAdsClickListener clickListener, AdsManager.OnBannerAdFetchCallback callback, boolean checkShowAdViewInForeground);

    void showAdByBanner(int adId, ViewGroup container);

    void showAdByBanner(int adId, ViewGroup container, AdsManager.OnBannerAdFetchCallback callback);

    void showAdByNativeUseBBaseAdView(int adId, BBaseAdView view, int adLayoutId, Ads.OnAdsClickListener clickListener, OnNativeAdFetchCallback callback);

    /**
     * The float surface argument appears only in these two overloads of the BBaseAdView family.
     */
    void showAdByNativeUseBBaseAdView(int adId, BBaseAdView view, int adLayoutId, float surface, Ads.OnAdsClickListener clickListener, OnNativeAdFetchCallback callback);

    void showAdByNativeUseBBaseAdView(int adId, BBaseAdView view, int adLayoutId, float surface, Ads.OnAdsClickListener clickListener, OnNativeAdFetchCallback callback, boolean checkShowAdViewInForeground);

    void showAdByNativeUseBBaseAdView(int adId, BBaseAdView view, int adLayoutId, OnNativeAdFetchCallback callback);

    void showAdByNativeUseBBaseAdView(int adId, BBaseAdView view, int adLayoutId);

    void showAdByNativeUseTemplate(int adId, AdView adView, AdTemplate adTemplate, Ads.OnAdsClickListener clickListener, OnNativeAdFetchCallback callback);

    void showAdByNativeUseTemplate(int adId, AdView adView, AdTemplate adTemplate, Ads.OnAdsClickListener clickListener, OnNativeAdFetchCallback callback, boolean checkShowAdViewInForeground);

    void showAdByNativeUseTemplate(int adId, final AdView adView, AdTemplate adTemplate, OnNativeAdFetchCallback callback);

    void showAdByNativeUseTemplate(int adId, AdView adView, AdTemplate adTemplate);

    /**
     * The second overload adds an IAdsLoaderType to scope the clickable elements to one ad
     * platform. Both carry an incentive-ad switch.
     */
    public void setClickableView(int adId, List<AdViewElement> clickableElements, boolean enableIncentiveAd);

    void setClickableView(int adId, IAdsLoaderType platformType, List<AdViewElement> clickableElements, boolean enableIncentiveAd);

    /**
     * 根据广告位，使用广告平台名称加载广告。
     *
     * @param callBack 回调
     */
    void requestAdBySourceName(int adId, AdsSource.LoadAdsCallBack callBack);

    /**
     * Same request without a callback, so the caller gets no load result.
     */
    void requestAdBySourceName(int adId);

    /**
     * Start of the event-reporting pairs. Each event has one form with an ad channel and one
     * without, both keyed by ad unit id string, not by position id.
     */
    void bbaseAdShouldShow(String adUnitId, String adChannel);

    void bbaseAdShouldShow(String adUnitId);

    void bbaseAdShow(String adUnitId, String adChannel);

    void bbaseAdShow(String adUnitId);

    void bbaseAdFail(String adUnitId, String adChannel);

    void bbaseAdFail(String adUnitId);

    void bbaseAdPV(String adUnitId, String adChannel);

    void bbaseAdPV(String adUnitId);

    void bbaseAdClick(String adUnitId, String adChannel);

    void bbaseAdClick(String adUnitId);

    void bbaseAdClose(String adUnitId, String adChannel);

    void bbaseAdClose(String adUnitId);

    /**
     * Takes the ads object itself rather than an id.
     */
    void destroy(Ads ads);

    void startLoadPreCacheAds();

    /**
     * startAllCacheChecker covers every position, while startCacheChecker and stopCacheChecker
     * control a single ad position id.
     */
    void startAllCacheChecker();

    void startCacheChecker(int adId);

    void stopCacheChecker(int adId);

    /**
     * Three-way result: allowed, token failure, or another error.
     */
    interface OnCheckAdCanLoadCallBack {
        void OnSuccess();

        void OnTokenFail();

        void OnError();
    }

    void checkAdCanLoad(OnCheckAdCanLoadCallBack onCheckAdCanLoadCallBack);
}
