/*
 * Keeps one shared ad manager that turns the account's ad configuration into a table of ad
 * positions keyed by davinciId, registers each position as a native, interstitial or banner source
 * with the mediation AdManager, and offers fetch, request and show calls for every ad type. The
 * order of calls is: registerInstance builds the table, init starts the mediation AdManager and
 * creates the sources, and startLoadPreCacheAds starts auto caching once a token is available.
 * Each show call first takes an ad already cached by the mediation layer. If none is cached, it
 * calls requestAdBySourceName with a callback that fetches again when loading finishes and then
 * calls finishRequest. The showCacheAds methods instead poll the cache once a second, using a
 * static busy flag and a countdown counter per ad type. Every show path records should-show, show
 * and click events through bbase.usage(), tagged with the abtest name.
 */
package com.daltedex.business.func.ads;

import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.base.AccountConfig.ADBean;
import com.daltedex.business.bbase;
import com.daltedex.business.config.AdType;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.func.noah.usage.UsageConst;
import com.daltedex.business.utils.Utils;
import com.mobutils.android.mediation.core.AdTemplate;
import com.mobutils.android.mediation.core.AdView;
import com.mobutils.android.mediation.core.AdViewElement;
import com.mobutils.android.mediation.core.Ads;
import com.mobutils.android.mediation.core.Ads.OnAdsClickListener;
import com.mobutils.android.mediation.core.Ads.OnAdsCloseListener;
import com.mobutils.android.mediation.core.BannerAds;
import com.mobutils.android.mediation.core.InterstitialAds;
import com.mobutils.android.mediation.core.NativeAds;
import com.mobutils.android.mediation.sdk.AdManager;
import com.mobutils.android.mediation.sdk.AdsSource;
import com.mobutils.android.mediation.sdk.BannerSize;
import com.mobutils.android.mediation.sdk.IAdsLoaderType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton class to manage application's ads
 */
public final class AdsManagerImpl implements AdsManager{
    /**
     * Single shared instance, created lazily by registerInstance. It is volatile so the
     * double-checked locking there never sees a half-built object.
     */
    private static volatile AdsManagerImpl instance;
    /**
     * Monitor used only by registerInstance to serialise the first construction.
     */
    private static final Object lock = new Object();

    /**
     * Collector handed to the mediation AdManager in init. It is null until init runs while the
     * mediation layer is still uninitialised.
     */
    private AdDataCollector mAdDataCollector;

    /**
     * Busy flag for the interstitial polling session. It is set when showCacheAdsInterstitial
     * starts and cleared when an ad is found or the countdown reaches zero. While it is set,
     * further calls for any davinciId are only logged.
     */
    private static boolean isShowCacheAdsInterstitialing = false;
    /**
     * Busy flag for native polling, with the same rules as the interstitial flag. It is shared by
     * all native davinciIds.
     */
    private static boolean isShowCacheAdsNativing = false;
    /**
     * Busy flag for banner polling, with the same rules as the interstitial flag. It is shared by
     * all banner davinciIds.
     */
    private static boolean isShowCacheAdsBannering = false;

    // 根据 davinciId 匹配对应 bean
    private HashMap<Integer, ADBean> mAdsDic;
    // 广告位数据
    private List<ADBean> mAdPositionList;

    /**
     * Default number of one-second retries for the polling show methods. With 60, the cache is
     * checked once at once and then 60 more times. The last check runs with the counter at zero,
     * so a session ends after about 60 seconds.
     */
    private final int FETCH_AD_DEFAULT_TIME = 60;

    /**
     * Creates the singleton on first call and publishes it to bbase.Ext. Later calls reuse the
     * same object and publish it again.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdsManagerImpl();
                }
            }
        }
        // Runs on every call, not only when the instance was just created, so bbase always points
        // at the single instance.
        bbase.Ext.setAdsManager(instance);
    }

    /**
     * Collects ADBeans from the account configuration into a list, then indexes them by davinciId.
     * Each source group sits in its own try block, so a failure while reading one group only loses
     * that group.
     */
    private AdsManagerImpl() {
        // Copies the bbase debug switch into the mediation layer before any source is created.
        AdManager.sDebugMode = bbase.isDebug();
        List<ADBean> ads = new ArrayList<>();

        try {
            // The gbjs bean is added only when the init flag is on and the bean exists. The two
            // feeds beans are looked at only inside this branch, so they are dropped whenever the
            // main gbjs bean is absent.
            if (bbase.account().getInit().isGbjs() && (bbase.account().getAds().getGbjs() != null)) {
                ads.add(bbase.account().getAds().getGbjs());
                if (bbase.account().getAds().getGbjsFeedsLarge() != null) {
                    ads.add(bbase.account().getAds().getGbjsFeedsLarge());
                }
                if (bbase.account().getAds().getGbjsFeedsSmall() != null) {
                    ads.add(bbase.account().getAds().getGbjsFeedsSmall());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The luckwind bean needs both its init flag and a non-null bean.
            if (bbase.account().getInit().isLuckwind() && (bbase.account().getAds().getLuckwind() != null)) {
                ads.add(bbase.account().getAds().getLuckwind());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The exit ad has no init flag and is added whenever it is present.
            if (bbase.account().getAds().getExitad() != null) {
                ads.add(bbase.account().getAds().getExitad());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The Yw beans come as a list and are all added at once, but only when the Yw init
            // flag is on.
            if (bbase.account().getInit().isYw() && (bbase.account().getYw() != null)) {
                ads.addAll(bbase.account().getYw().getAdBeanList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 其他广告
        try {
            // The remaining configured positions are appended last. A null list throws here and is
            // caught, so the map is still built from the beans gathered so far.
            ads.addAll(bbase.account().getAds().getOthers());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 避免没调用 getConfig 时，保证代碼不崩溃
        try {
            // Builds the id table. Beans with davinciId 0 are skipped. For a repeated id the later
            // bean wins: beans with ids 101, 0 and 101 leave one entry, the second 101 bean, and a
            // position list of size 1.
            mAdsDic = new HashMap<>();
            for (ADBean bean : ads) {
                if (bean.getDavinciId() != 0) {
                    mAdsDic.put(bean.getDavinciId(), bean);
                }
            }
            // The position list is copied from the map values, so it holds one bean per distinct
            // non-zero id. Its order follows the HashMap, not the configuration.
            mAdPositionList = new ArrayList<>(mAdsDic.values());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registered with the Activator by startLoadPreCacheAds. When a token arrives, it starts
     * caching for every pre-cache position.
     */
    private Activator.OnTokenAvailable mTokenListener = new Activator.OnTokenAvailable() {
        @Override
        public void onTokenAvailable(String s) {
            startAllCacheChecker();
        }
    };

    /**
     * Reports, through the callback, whether ads can be requested now. If the network check
     * throws, or bbase has not been initialised, it starts bbase widget initialisation and lets
     * that result decide between OnSuccess and OnTokenFail. Otherwise it decides at once from
     * network and token state. A null callback is allowed on every path.
     */
    @Override
    public void checkAdCanLoad(final OnCheckAdCanLoadCallBack callBack) {
        boolean isNetConnected;
        try {
            isNetConnected = Utils.isNetworkAvailable(bbase.app());
        }catch (Exception e){
            bbase.logw("ads->checkCanLoadAd exception");
            // When the network check fails, the outcome comes from widget initialisation, not from
            // the network state.
            bbase.Ext.initBBaseWidgets(new bbase.OnBBaseInitOKCallBack() {
                @Override
                public void initSuccess() {
                    if(null != callBack) {
                        callBack.OnSuccess();
                    }
                }

                @Override
                public void initFail() {
                    if(null != callBack){
                        callBack.OnTokenFail();
                    }
                }
            });
            e.printStackTrace();
            return;
        }

        // A null init status counts as not initialised, the same as NONE.
        boolean isInit = bbase.initStatus() != null && bbase.initStatus() != bbase.BBaseInitStatus.NONE;

        if(!isInit){
            // Same delegation as the exception branch: the caller hears back only after widget
            // initialisation reports success or failure.
            bbase.Ext.initBBaseWidgets(new bbase.OnBBaseInitOKCallBack() {
                @Override
                public void initSuccess() {
                    if(null != callBack) {
                        callBack.OnSuccess();
                    }
                }

                @Override
                public void initFail() {
                    if(null != callBack){
                        callBack.OnTokenFail();
                    }
                }
            });
            return;
        }

        // Both the network and a valid token are needed. With the network up but no token, the
        // callback gets OnTokenFail.
        isNetConnected = isNetConnected && TokenProvider.checkToken(bbase.app());
        if (isNetConnected) {
            if (callBack != null) {
                callBack.OnSuccess();
            }
        } else {
            if (callBack != null) {
                callBack.OnTokenFail();
            }
        }
    }

    /**
     * Reflects the mediation layer's own flag, so it turns true only after init has called
     * AdManager.initialize.
     */
    @Override
    public boolean isInitComplete(){
        return AdManager.sInitialized;
    }

    /**
     * Runs once. The sInitialized guard stops a second call from creating another collector or
     * registering the sources twice. Sources are created only after initialize, because the create
     * calls go through AdManager.getInstance.
     */
    @Override
    public void init() {
        if(!AdManager.sInitialized) {
            mAdDataCollector = new AdDataCollector();
            BBaseAdUtility bBaseAdUtility = new BBaseAdUtility(bbase.app());
            AdManager.getInstance().initialize(bbase.app(), mAdDataCollector, bBaseAdUtility);
            initAdSources();
        }
    }

    /**
     * Registers every position in the table with the mediation layer. It depends on
     * mAdPositionList having been built by the constructor.
     */
    private void initAdSources() {

        bbase.loge("adPosition size :" + mAdPositionList.size());
        for (ADBean position : mAdPositionList) {
            bbase.log(position.toString());
            initAdCreateSource(position);
        }
    }

    /**
     * Maps one bean to a mediation source by its type string. Beans that fail
     * AccountConfig.isAdCanUse, and unknown types, are only logged. The ywOpen clickable-view
     * setting is applied in every case, even when no source was created.
     */
    private void initAdCreateSource(ADBean adBean) {
        if(!AccountConfig.isAdCanUse(adBean,false)){
            bbase.loge("Ad type is not allowed to be empty");
        } else {
            if (adBean.getType().equals(AdType.ad_native.name())) {
                // A missing load count means 1. A string such as "3" gives 3, and an unparsable
                // one such as "abc" leaves 1.
                int loadCount = 1;
                if (adBean.getLoadCount() != null) {
                    try {
                        loadCount = Integer.parseInt(adBean.getLoadCount());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // Any banner size other than "320x50" falls back to 300x250. For example, "728x90"
                // creates a 300x250 native source. A null size uses the overload without a size.
                if(adBean.getBannerSize() != null){
                    BannerSize bannerSize = BannerSize.BANNER_300x250;
                    if(adBean.getBannerSize().equals("320x50")){
                        bannerSize = BannerSize.BANNER_320x50;
                    }
                    AdManager.getInstance().createNativeAdsSource(adBean.getDavinciId(), loadCount, bannerSize);
                }else {
                    AdManager.getInstance().createNativeAdsSource(adBean.getDavinciId(), loadCount);
                }
            } else if (adBean.getType().equals(AdType.ad_interstitial.name())) {
                AdManager.getInstance().createInterstitialAdsSource(adBean.getDavinciId());
            } else if (adBean.getType().equals(AdType.ad_banner.name())) {
                AdManager.getInstance().createBannerAdsSource(adBean.getDavinciId());
            } else {
                bbase.loge("Ad type " + adBean.getType() + " is not allowed." +
                        "Set it to native, banner, or interstitial");
            }
        }

        // Sets the clickable view with a null element list and the open flag for this position.
        if(adBean.isYwOpen()) {
            AdManager.getInstance().setClickableView(adBean.getDavinciId(), null, true);
        }
    }

    /**
     * start pre cache ads which will automatically work
     */
    @Override
    public void startLoadPreCacheAds() {
        // Registers the token listener first, so a token arriving later still starts caching. If a
        // token is already present, the listener is removed and caching starts at once, so
        // startAllCacheChecker does not run twice.
        Activator activator = Activator.getInstance(bbase.app());
        activator.registerActivateListener(mTokenListener);

        // 当判断有Token的时候，就简单处理;
        if (TokenProvider.checkToken(bbase.app())) {
            activator.unregisterActivateListener(mTokenListener);
            bbase.logw("Check token pass and requestAllAd");
            startAllCacheChecker();
        }

    }

    /**
     * stop the cache checker of the given ad position
     */
    @Override
    public void stopCacheChecker(int davinciId) {
        // Ignored until the mediation layer is initialised.
        if(AdManager.sInitialized) {
            AdManager.getInstance().stopAutoCache(davinciId);
        }
    }

    /**
     * 开启所有的预缓存
     * <p>
     * 来自账户中心的数据，并且 preCache 为 true 的缓存类型
     * 被视为开启预缓存
     */
    @Override
    public void startAllCacheChecker() {
        // Starts auto caching for every position whose bean has preCache set, and records a
        // pre-cache usage event for each one first. The single try block wraps the whole loop, so
        // an exception on one position stops the remaining positions as well.
        try {
            for (ADBean position : mAdPositionList) {
                // 这里可以根据 preCache 字段来进行
                if (position.isPreCache()) {
                    bbase.usage().record(UsageConst.PRE_CACHE_NEW(position.getSourceName()), bbase.abtest().getAbtestAttr().getName());
                    startCacheChecker(position.getDavinciId());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * start auto caching ads of the given ad position
     */
    @Override
    public void startCacheChecker(int davinciId) {
        // Before init this does nothing, and the position gets no auto caching.
        if (AdManager.sInitialized) {
            AdManager.getInstance().startAutoCache(davinciId);
        }
    }

    /**
     * 通过 davinciId 请求广告
     *
     * @param davinciId
     */
    @Override
    public void requestAdBySourceName(int davinciId) {
        // Requests without a callback, so the caller learns nothing about the outcome.
        requestAdBySourceName(davinciId, null);
    }

    /**
     * 通过 davinciId 请求广告
     *
     * @param davinciId
     * @param back      请求回调
     */
    @Override
    public void requestAdBySourceName(int davinciId, AdsSource.LoadAdsCallBack back) {
        // Logs, requests and records AD_REQUEST for the position. The bean is looked up before the
        // request, so an id with no bean throws first. That exception is caught, no request is
        // made, and the callback is never called.
        try {
            bbase.logs("requestAdBySourceName->" + findAdById(davinciId).getSourceName());
            AdManager.getInstance().requestAd(bbase.app(), davinciId, back);
            // The request event is recorded after the request has been handed to the mediation
            // layer.
            bbase.usage().record(UsageConst.AD_REQUEST(findAdById(davinciId).getSourceName()), bbase.abtest().getAbtestAttr().getName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

//    /* -------------------------- 原生广告 调用方法 open --------------------------- */

    /**
     * 获取单个原生广告，可用于其自定义样式
     *
     * @param davinciId 广告标识符
     */
    @Override
    public NativeAds fetchNativeAd(int davinciId) {
        // Returns the first cached native ad, or null when the layer is uninitialised, returns
        // null, or returns an empty list.
        if(!AdManager.sInitialized) {
            return null;
        }
        List<NativeAds> nativeAds = AdManager.getInstance().fetchNativeAd(bbase.app(), davinciId);
        return (nativeAds != null && nativeAds.size() > 0) ? nativeAds.get(0) : null;
    }

    /**
     * Delivers a cached native ad at once if there is one; otherwise it requests one and delivers
     * the result of a fresh fetch. finishRequest is called only on the finished path, after the
     * callback. The onFailed path only notifies.
     */
    @Override
    public void fetchNativeAdByNet(final int davinciId, final OnNativeAdFetchCallback fetchCallback) {
        NativeAds nativeAds = fetchNativeAd(davinciId);
        if(nativeAds != null){
            if(fetchCallback != null){
                fetchCallback.onSuccess(nativeAds);
            }
            return;
        }
        AdsSource.LoadAdsCallBack loadAdsCallBack = new AdsSource.LoadAdsCallBack() {
            @Override
            public void onFinished() {
                NativeAds nativeAds1 = fetchNativeAd(davinciId);
                if(nativeAds1 != null){
                    if(fetchCallback != null) {
                        fetchCallback.onSuccess(nativeAds1);
                    }
                }else {
                    if(fetchCallback != null) {
                        fetchCallback.onFailed();
                    }
                }
                // Goes through bbase.ads() rather than this, so it reaches whatever manager bbase
                // currently holds, which registerInstance sets to this singleton.
                bbase.ads().finishRequest(davinciId);
            }

            @Override
            public void onFailed() {
                if(fetchCallback != null) {
                    fetchCallback.onFailed();
                }
            }
        };
        requestAdBySourceName(davinciId,loadAdsCallBack);
    }

    /**
     * 获取全部原生广告
     */
    @Override
    public List<NativeAds> fetchNativeAds(int davinciId) {
        // Returns the whole cached list, unlike fetchNativeAd, which keeps only the first element.
        return !AdManager.sInitialized
                ? null : AdManager.getInstance().fetchNativeAd(bbase.app(),davinciId);
    }

    /**
     * Shortest overload. It passes a null fetch callback into the chain, which adds a default
     * click recorder, ratio 0 and shouldShow true.
     */
    @Override
    public void showAdByNativeUseBBaseAdView(int davinciId, BBaseAdView bbaseAdView, int layoutId) {
        showAdByNativeUseBBaseAdView(davinciId,bbaseAdView,layoutId,null);
    }

    @Override
    public void showAdByNativeUseBBaseAdView(int davinciId, BBaseAdView bbaseAdView, int layoutId, final OnNativeAdFetchCallback callback) {
        // Default click listener that records AD_CLICK for the position's source name when the
        // user taps the ad.
        showAdByNativeUseBBaseAdView(davinciId, bbaseAdView, layoutId, new Ads.OnAdsClickListener() {
            @Override
            public void onAdsClick() {
                // The bean is looked up at click time, so the position must still be in the table
                // then.
                bbase.usage().record(UsageConst.AD_CLICK(findAdById(davinciId).getSourceName()), bbase.abtest().getAbtestAttr().getName());
            }
        }, callback);
    }

    @Override
    public void showAdByNativeUseBBaseAdView(int davinciId, BBaseAdView bbaseAdView, int layoutId, Ads.OnAdsClickListener listener, OnNativeAdFetchCallback callback) {
        // Ratio 0 is passed on unchanged to setBBaseAdViewConfig.
        showAdByNativeUseBBaseAdView(davinciId, bbaseAdView, layoutId,0,listener, callback);
    }

    @Override
    public void showAdByNativeUseBBaseAdView(int davinciId, BBaseAdView bbaseAdView, int layoutId, float ratio, OnAdsClickListener clickListener, OnNativeAdFetchCallback onBBaseAdCallback) {
        // shouldShow true makes this overload record the should-show and show events.
        showAdByNativeUseBBaseAdView(davinciId, bbaseAdView, layoutId, ratio, clickListener, onBBaseAdCallback, true);
    }

    /**
     * 通过 View 展示广告
     * @param davinciId
     * @param bbaseAdView
     * @param layoutId
     * @param clickListener
     * @param onBBaseAdCallback
     */
    @Override
    public void showAdByNativeUseBBaseAdView(final int davinciId, final BBaseAdView bbaseAdView, final int layoutId, final float ratio, final OnAdsClickListener clickListener, final OnNativeAdFetchCallback onBBaseAdCallback, final boolean shouldShow) {

        // The should-show event is recorded before the cache is checked, so it counts an attempt
        // even when no ad turns up. The position must be in the table, because the bean is
        // dereferenced here without a check.
        if(shouldShow){
            bbaseAdShouldShow(findAdById(davinciId).getSourceName());
        }

        NativeAds nativeAds = fetchNativeAd(davinciId);
        if (nativeAds != null) {
            // Binds the ad to the view and then reports success. Any exception, including one
            // thrown by the caller's onSuccess, is turned into onFailed.
            try {
                if(clickListener != null) {
                    nativeAds.setOnAdsClickListener(clickListener);
                }
                // The click listener is set before the view is configured, so clicks on the view
                // are counted from the start.
                bbaseAdView.setBBaseAdViewConfig(nativeAds,layoutId,ratio);
                if(shouldShow) {
                    bbaseAdShow(findAdById(davinciId).getSourceName());
                }
                if (onBBaseAdCallback != null) {
                    onBBaseAdCallback.onSuccess(nativeAds);
                }
            } catch (Exception e) {
                if (onBBaseAdCallback != null) {
                    onBBaseAdCallback.onFailed();
                }
                e.printStackTrace();
            }
        } else {
            // When nothing is cached, the same binding runs inside the load callback after the
            // request finishes. The outer try turns unexpected errors into onFailed as well.
            AdsSource.LoadAdsCallBack loadAdsCallBack = new AdsSource.LoadAdsCallBack() {
                @Override
                public void onFinished() {
                    try {
                        NativeAds nativeAds = fetchNativeAd(davinciId);
                        if (nativeAds != null) {
                            try {
                                if(clickListener != null) {
                                    nativeAds.setOnAdsClickListener(clickListener);
                                }
                                bbaseAdView.setBBaseAdViewConfig(nativeAds,layoutId,ratio);
                                if(shouldShow) {
                                    bbaseAdShow(findAdById(davinciId).getSourceName());
                                }
                                if (onBBaseAdCallback != null) {
                                    onBBaseAdCallback.onSuccess(nativeAds);
                                }
                            } catch (Exception e) {
                                if (onBBaseAdCallback != null) {
                                    onBBaseAdCallback.onFailed();
                                }
                                e.printStackTrace();
                            }
                        } else {
                            if (onBBaseAdCallback != null) {
                                onBBaseAdCallback.onFailed();
                            }
                        }
                    } catch (Exception e) {
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onFailed();
                        }
                        e.printStackTrace();
                    }

                    // Runs after success and after failure on the finished path, so the request is
                    // always closed once loading has finished.
                    bbase.ads().finishRequest(davinciId);
                }

                @Override
                public void onFailed() {
                    // A load failure only notifies the caller. finishRequest is not called here.
                    try {
                        if (onBBaseAdCallback != null) {
                            onBBaseAdCallback.onFailed();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            requestAdBySourceName(davinciId, loadAdsCallBack);
        }
    }

//    /* -------------------------- 原生广告 调用方法 close --------------------------- */

    /* -------------------------- 插屏广告 调用方法 open------------------------------ */
    /**
     * 初始化并展示插屏广告
     *
     * @param davinciId
     */
    @Override
    public void showAdByInterstitial(int davinciId) {
        // Passes a null fetch callback. The chain then uses null listeners and shouldShow true.
        showAdByInterstitial(davinciId, null);
    }

    /**
     * 获取单个插屏广告
     *
     * @param davinciId 广告标识符
     */
    @Override
    public InterstitialAds fetchInterstitialAd(int davinciId) {
        // Null before init or when nothing is cached.
        return !AdManager.sInitialized
                ? null : AdManager.getInstance().fetchInterstitialAds(bbase.app(),davinciId);
    }

    /**
     * Same flow as fetchNativeAdByNet, but for interstitials. Nothing is shown; the caller gets
     * the ad object.
     */
    @Override
    public void fetchInterstitialAdByNet(final int davinciId, final OnInterstitialAdFetchCallback fetchCallback) {
        InterstitialAds interstitialAds = fetchInterstitialAd(davinciId);
        if(interstitialAds != null){
            if(fetchCallback != null){
                fetchCallback.onSuccess(interstitialAds);
            }
            return;
        }
        AdsSource.LoadAdsCallBack loadAdsCallBack = new AdsSource.LoadAdsCallBack() {
            @Override
            public void onFinished() {
                InterstitialAds interstitialAds = fetchInterstitialAd(davinciId);
                if(interstitialAds != null){
                    if(fetchCallback != null) {
                        fetchCallback.onSuccess(interstitialAds);
                    }
                }else {
                    if(fetchCallback != null) {
                        fetchCallback.onFailed();
                    }
                }
                bbase.ads().finishRequest(davinciId);
            }

            @Override
            public void onFailed() {
                if(fetchCallback != null) {
                    fetchCallback.onFailed();
                }
            }
        };
        requestAdBySourceName(davinciId,loadAdsCallBack);
    }

    /**
     * 取出待展示的广告 handle 来展示插屏广告
     * 1. 获取广告
     * 2. 若不为空则显示
     * 3. 若为空，则主动去请求广告，请求成功后展示
     *
     * @param davinciId
     * @param clickListener 广告点击响应
     * @param closeListener 广告关闭响应
     */
    @Override
    public void showAdByInterstitial(int davinciId, OnInterstitialAdFetchCallback onAdFetchCallback) {
        // Shows without click or close listeners and records the events.
        showAdByInterstitial(davinciId, null, null, onAdFetchCallback, true);
    }

    @Override
    public void showAdByInterstitial(final int davinciId, final OnAdsClickListener clickListener, final OnAdsCloseListener closeListener, final OnInterstitialAdFetchCallback onAdFetchCallback) {
        // Forwards with shouldShow true.
        showAdByInterstitial(davinciId, clickListener, closeListener, onAdFetchCallback, true);
    }

    /**
     * 取出待展示的广告 handle 来展示插屏广告
     * 1. 获取广告
     * 2. 若不为空则显示
     * 3. 若为空，则主动去请求广告，请求成功后展示
     *
     * @param davinciId
     * @param clickListener 广告点击响应
     * @param closeListener 广告关闭响应
     * @param onAdFetchCallback
     * @param shouldShow    !! 区分是否需要打点
     */
    @Override
    public void showAdByInterstitial(final int davinciId, final OnAdsClickListener clickListener, final OnAdsCloseListener closeListener, final OnInterstitialAdFetchCallback onAdFetchCallback, final boolean shouldShow) {

        // Records should-show first. The position must be in the table, because the bean is read
        // without a null check.
        if(shouldShow){
            bbaseAdShouldShow(findAdById(davinciId).getSourceName());
        }

        InterstitialAds interstitialAds = fetchInterstitialAd(davinciId);
        if (interstitialAds != null) {

            // Listeners are attached before showAsInterstitial, so clicks and closes during the
            // display reach them.
            if(clickListener != null){
                interstitialAds.setOnAdsClickListener(clickListener);
            }
            if(closeListener != null){
                interstitialAds.setOnAdsCloseListener(closeListener);
            }
            // The ad is shown before AD_SHOW is recorded and before the caller's onSuccess.
            interstitialAds.showAsInterstitial();
            if(shouldShow) {
                bbaseAdShow(findAdById(davinciId).getSourceName());
            }
            if (onAdFetchCallback != null) {
                onAdFetchCallback.onSuccess(interstitialAds);
            }
        } else {
            // Logs the miss by source name. This also needs the bean to exist.
            bbase.logi("showAdByInterstitial [" + findAdById(davinciId).getSourceName() + "] is null");
            // After the requested ad loads, a fresh fetch is shown in the same order as the cached
            // path. An empty fetch becomes onFailed.
            AdsSource.LoadAdsCallBack loadAdsCallBack = new AdsSource.LoadAdsCallBack() {
                @Override
                public void onFinished() {
                    InterstitialAds temp = fetchInterstitialAd(davinciId);
                    if (temp != null) {
                        if(clickListener != null){
                            temp.setOnAdsClickListener(clickListener);
                        }
                        if(closeListener != null){
                            temp.setOnAdsCloseListener(closeListener);
                        }
                        temp.showAsInterstitial();
                        if(shouldShow) {
                            bbaseAdShow(findAdById(davinciId).getSourceName());
                        }
                        if (onAdFetchCallback != null) {
                            onAdFetchCallback.onSuccess(temp);
                        }
                    } else {
                        if (onAdFetchCallback != null) {
                            onAdFetchCallback.onFailed();
                        }
                    }
                    // The request is closed whether or not the fresh fetch found an ad.
                    bbase.ads().finishRequest(davinciId);
                }

                @Override
                public void onFailed() {
                    if (onAdFetchCallback != null) {
                        onAdFetchCallback.onFailed();
                    }
                }
            };
            requestAdBySourceName(davinciId, loadAdsCallBack);
        }
    }

    @Override
    public void showCacheAdsInterstitial(int davinciId, OnInterstitialAdFetchCallback callback) {
        // Uses the default of 60 one-second retries.
        showCacheAdsInterstitial(davinciId, callback, FETCH_AD_DEFAULT_TIME);
    }

    @Override
    public void showCacheAdsInterstitial(int davinciId, OnInterstitialAdFetchCallback callback, int fetchCount) {
        // Records events by default.
        showCacheAdsInterstitial(davinciId, callback, fetchCount, true);
    }

    @Override
    public void showCacheAdsInterstitial(int davinciId, OnInterstitialAdFetchCallback callback, int fetchCount, boolean shouldShow) {
        // Only one interstitial polling session runs at a time. A second call while one is active
        // is only logged, and its callback is never called.
        if (isShowCacheAdsInterstitialing) {
            bbase.logw("request cache doing " +sourceNameOf(davinciId));
        } else {
            isShowCacheAdsInterstitialing = true;
            // 先进行打点
            if(shouldShow && findAdById(davinciId) != null) {
                bbaseAdShouldShow(findAdById(davinciId).getSourceName());
            }
            // The countdown is reset for each session. It is an instance field read and
            // decremented by showInterstitialAdsAction.
            interstitialAdFetchCount = fetchCount;
            showInterstitialAdsAction(davinciId, callback, shouldShow);
        }
    }

    // interstitialAdFetchCount 一秒取一次 取 FETCH_AD_DEFAULT_TIME 次
    private int interstitialAdFetchCount = FETCH_AD_DEFAULT_TIME;

    /**
     * One polling step. If an ad is cached, it clears the busy flag, records the show, attaches a
     * click recorder, shows the ad and reports success. Otherwise it retries in one second until
     * the countdown is used up.
     */
    public void showInterstitialAdsAction(final int davinciId, final OnInterstitialAdFetchCallback callback, final boolean shouldShow){
        InterstitialAds interstitialAds = fetchInterstitialAd(davinciId);
        if(interstitialAds != null){

            // Cleared before the ad is shown, so a new session can start even if showing or the
            // callback throws.
            isShowCacheAdsInterstitialing = false;

            // 展示打点
            if(shouldShow) {
                bbaseAdShow(findAdById(davinciId).getSourceName());
            }

            try {
                // This path always installs its own AD_CLICK recorder, and callers cannot pass a
                // click listener.
                interstitialAds.setOnAdsClickListener(new OnAdsClickListener() {
                    @Override
                    public void onAdsClick() {
                        bbase.usage().record(UsageConst.AD_CLICK(findAdById(davinciId).getSourceName()), bbase.abtest().getAbtestAttr().getName());
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            interstitialAds.showAsInterstitial();

            if(callback != null){
                callback.onSuccess(interstitialAds);
            }
        }else {

            // The countdown reaches zero only after fetchCount retries. With fetchCount 2, the
            // checks run at counts 2, 1 and 0, and the third empty check calls onFailed.
            if(interstitialAdFetchCount == 0) {
                isShowCacheAdsInterstitialing = false;
                if(callback != null){
                    callback.onFailed();
                }
            }else {
                interstitialAdFetchCount--;
                bbase.loge(sourceNameOf(davinciId) + "<>interstitialAdFetchCount->" + interstitialAdFetchCount);

                // new Handler() binds to the calling thread's Looper, so this step must run on a
                // thread that has one. Each retry is posted again, not called recursively, so the
                // stack does not grow.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAdsAction(davinciId,callback,shouldShow);
                    }
                },1000);


            }

        }
    }

    /* -------------------------- 插屏广告 调用方法 close ---------------------------- */

    /* -------------------------- banner广告 调用方法open ---------------------------- */

    /**
     * 获取当前缓存的 Banner 广告
     *
     * @param davinciId 广告标识符
     * @return Banner 广告，未初始化或无缓存时为 null
     */
    @Override
    public BannerAds fetchBannerAd(int davinciId) {
        // Null before init or when no banner is cached.
        return !AdManager.sInitialized
                ? null : AdManager.getInstance().fetchBannerAds(bbase.app(),davinciId);
    }

    /**
     * Same cached-then-request flow as the other fetch-by-net methods. The banner is only handed
     * to the caller, not added to any view.
     */
    @Override
    public void fetchBannerAdByNet(final int davinciId, final OnBannerAdFetchCallback fetchCallback) {
        BannerAds bannerAds = fetchBannerAd(davinciId);
        if(bannerAds != null){
            if(fetchCallback != null){
                fetchCallback.onSuccess(bannerAds);
            }
            return;
        }
        AdsSource.LoadAdsCallBack loadAdsCallBack = new AdsSource.LoadAdsCallBack() {
            @Override
            public void onFinished() {
                BannerAds bannerAds = fetchBannerAd(davinciId);
                if(bannerAds != null){
                    if(fetchCallback != null) {
                        fetchCallback.onSuccess(bannerAds);
                    }
                }else {
                    if(fetchCallback != null) {
                        fetchCallback.onFailed();
                    }
                }
                bbase.ads().finishRequest(davinciId);
            }

            @Override
            public void onFailed() {
                if(fetchCallback != null) {
                    fetchCallback.onFailed();
                }
            }
        };
        requestAdBySourceName(davinciId,loadAdsCallBack);
    }

    @Override
    public void showAdByBanner(int davinciId, ViewGroup parentView) {
        // Passes a null callback, and the chain then supplies the default click recorder.
        showAdByBanner(davinciId, parentView, null);
    }

    /**
     * 通过 parentView 展示 banner 广告
     *
     * @param davinciId
     * @param parentView
     * @param callback
     */
    @Override
    public void showAdByBanner(final int davinciId, final ViewGroup parentView, final OnBannerAdFetchCallback callback) {
        // Default listener that records AD_CLICK for this position.
        showAdByBanner(davinciId, parentView, new OnAdsClickListener() {
            @Override
            public void onAdsClick() {
                bbase.usage().record(UsageConst.AD_CLICK(findAdById(davinciId).getSourceName()), bbase.abtest().getAbtestAttr().getName());
            }
        }, callback);
    }

    /**
     * 通过 parentView 展示 banner 广告
     *
     * @param davinciId
     * @param parentView
     * @param clickListener
     * @param onAdFetchCallback
     */
    @Override
    public void showAdByBanner(final int davinciId, final ViewGroup parentView, final OnAdsClickListener clickListener, final OnBannerAdFetchCallback onAdFetchCallback) {
        // Forwards with shouldShow true.
        showAdByBanner(davinciId, parentView, clickListener, onAdFetchCallback, true);
    }

    /**
     * 通过 parentView 展示 banner 广告
     *
     * @param davinciId
     * @param parentView
     * @param clickListener
     * @param onAdFetchCallback
     * @param shouldShow
     */
    @Override
    public void showAdByBanner(final int davinciId, final ViewGroup parentView, final OnAdsClickListener clickListener, final OnBannerAdFetchCallback onAdFetchCallback, final boolean shouldShow) {
        // The should-show event is recorded before the cache is checked. The position must be in
        // the table.
        if(shouldShow){
            bbaseAdShouldShow(findAdById(davinciId).getSourceName());
        }

        // For banners, AD_SHOW is recorded before addBanner. Exceptions from setting the listener
        // or from the callback are only printed and never turned into onFailed.
        BannerAds ads = fetchBannerAd(davinciId);
        if (ads != null) {
            if(shouldShow) {
                bbaseAdShow(findAdById(davinciId).getSourceName());
            }
            try {
                if(clickListener != null) {
                    ads.setOnAdsClickListener(clickListener);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Puts the banner inside the caller's parent view.
            ads.addBanner(parentView);

            if(onAdFetchCallback != null) {
                try {
                    onAdFetchCallback.onSuccess(ads);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            // The load callback repeats the cached path on a fresh fetch. Exceptions thrown by the
            // caller's callbacks are swallowed here as well.
            AdsSource.LoadAdsCallBack loadAdsCallBack = new AdsSource.LoadAdsCallBack() {
                @Override
                public void onFinished() {
                    BannerAds bannerAds = fetchBannerAd(davinciId);
                    if (bannerAds != null) {
                        if(shouldShow) {
                            bbaseAdShow(findAdById(davinciId).getSourceName());
                        }
                        try {
                            if(clickListener != null) {
                                bannerAds.setOnAdsClickListener(clickListener);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        bannerAds.addBanner(parentView);
                        try{
                            if(onAdFetchCallback != null) {
                                onAdFetchCallback.onSuccess(bannerAds);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        try{
                            if(onAdFetchCallback != null) {
                                onAdFetchCallback.onFailed();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Closes the request after either outcome of the fresh fetch.
                    bbase.ads().finishRequest(davinciId);
                }

                @Override
                public void onFailed() {
                    // A load failure notifies the caller and does not call finishRequest.
                    try {
                        if(onAdFetchCallback != null) {
                            onAdFetchCallback.onFailed();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            requestAdBySourceName(davinciId, loadAdsCallBack);
        }
    }

    @Override
    public void showCacheAdsBanner(int davinciId, OnBannerAdFetchCallback callback) {
        // Uses the default of 60 one-second retries.
        showCacheAdsBanner(davinciId,callback,FETCH_AD_DEFAULT_TIME);
    }

    @Override
    public void showCacheAdsBanner(int davinciId, OnBannerAdFetchCallback callback, int fetchCount) {
        // Records events by default.
        showCacheAdsBanner(davinciId,callback,fetchCount, true);
    }

    @Override
    public void showCacheAdsBanner(int davinciId, OnBannerAdFetchCallback callback, int fetchCount, boolean shouldShow) {
        // Only one banner polling session runs at a time. Extra calls are only logged, and their
        // callbacks are never called.
        if (isShowCacheAdsBannering) {
            bbase.logw("request cache doing " + sourceNameOf(davinciId));
        } else {
            isShowCacheAdsBannering = true;
            // 先进行打点
            if(shouldShow && findAdById(davinciId) != null) {
                bbaseAdShouldShow(findAdById(davinciId).getSourceName());
            }
            // Each session starts its own countdown from fetchCount.
            bannerAdFetchCount = fetchCount;
            showBannerAdsAction(davinciId, callback, shouldShow);
        }
    }

    // bannerAdFetchCount 一秒取一次 取 FETCH_AD_DEFAULT_TIME 次
    private int bannerAdFetchCount = FETCH_AD_DEFAULT_TIME;

    /**
     * One banner polling step. When a banner is cached, it clears the flag, records the show,
     * attaches a click recorder and hands the banner to the callback. It never adds the banner to
     * a view, so the caller must do that. Otherwise it retries in one second.
     */
    private void showBannerAdsAction(final int davinciId, final OnBannerAdFetchCallback callback, final boolean shouldShow){
        final BannerAds bannerAds = fetchBannerAd(davinciId);
        if(bannerAds != null){
            // Cleared before the show is recorded, so a new session can start even if later steps
            // throw.
            isShowCacheAdsBannering = false;
            // 上报展示
            if(shouldShow) {
                bbaseAdShow(findAdById(davinciId).getSourceName());
            }

            try {
                bannerAds.setOnAdsClickListener(new OnAdsClickListener() {
                    @Override
                    public void onAdsClick() {
                        bbase.usage().record(UsageConst.AD_CLICK(findAdById(davinciId).getSourceName()), bbase.abtest().getAbtestAttr().getName());
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            if(callback != null){
                callback.onSuccess(bannerAds);
            }
        }else {

            // Gives up when the countdown is spent and reports onFailed.
            if (bannerAdFetchCount == 0) {
                isShowCacheAdsBannering = false;
                if(callback != null){
                    callback.onFailed();
                }
            }else {
                bannerAdFetchCount--;
                bbase.loge(sourceNameOf(davinciId)+"<>bannerAdFetchCount->" + bannerAdFetchCount);
                // Same posting rule as the interstitial loop: the thread needs a Looper, and each
                // retry is queued, not nested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBannerAdsAction(davinciId,callback,shouldShow);
                    }
                },1000);
            }

        }
    }

    /* -------------------------- banner广告 调用方法close---------------------------- */

//    /* -------------------------- Native 推广 调用方法--------------------------- */

    @Override
    @Deprecated
    public AdView getNativeAdView(int davinciId, AdTemplate template, final OnNativeAdFetchCallback callback) {
        // 默认处理点击时机交给 bbase
        return getNativeAdView(davinciId, template, new OnAdsClickListener() {
            // Default click recorder used by the deprecated view-returning overload.
            @Override
            public void onAdsClick() {
                // The bean is looked up when the click happens.
                bbase.usage().record(UsageConst.AD_CLICK(findAdById(davinciId).getSourceName()),
                        bbase.abtest().getAbtestAttr().getName());
            }
        }, callback);
    }

    /**
     * 直接以报广 AdView 的方式返回推广的View
     *
     * @param davinciId
     * @param adTemplate 广告模板类型
     */
    @Override
    @Deprecated
    public AdView getNativeAdView(final int davinciId, AdTemplate adTemplate, final OnAdsClickListener clickListener, final OnNativeAdFetchCallback onNativeAdFetchCallback) {
        // Always records should-show; this method has no shouldShow switch. The position must be
        // in the table.
        bbaseAdShouldShow(findAdById(davinciId).getSourceName());

        // A new view is created and returned at once. When no ad is cached, it stays empty until
        // the load callback fills it.
        final AdView adView = new AdView(bbase.app());
        // Fills the parent's width and wraps its content height.
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        NativeAds nativeAds = fetchNativeAd(davinciId);
        if (nativeAds != null) {
            if(clickListener != null) {
                nativeAds.setOnAdsClickListener(clickListener);
            }
            // The ad is set on the view before the callback, and AD_SHOW is recorded after the
            // callback.
            adView.setAd(nativeAds, adTemplate);
            if (onNativeAdFetchCallback != null) {
                onNativeAdFetchCallback.onSuccess(nativeAds);
            }
            bbaseAdShow(findAdById(davinciId).getSourceName());
        } else {
            // When loading finishes, the fresh ad is set on the view already returned to the
            // caller.
            AdsSource.LoadAdsCallBack loadAdsCallBack = new AdsSource.LoadAdsCallBack() {
                @Override
                public void onFinished() {
                    NativeAds nativeAds = fetchNativeAd(davinciId);
                    if (nativeAds != null) {
                        if(clickListener != null) {
                            nativeAds.setOnAdsClickListener(clickListener);
                        }
                        adView.setAd(nativeAds, adTemplate);
                        if (onNativeAdFetchCallback != null) {
                            onNativeAdFetchCallback.onSuccess(nativeAds);
                        }
                        bbaseAdShow(findAdById(davinciId).getSourceName());
                    } else {
                        if (onNativeAdFetchCallback != null) {
                            onNativeAdFetchCallback.onFailed();
                        }
                    }
                    // Closes the request after either outcome.
                    bbase.ads().finishRequest(davinciId);
                }

                @Override
                public void onFailed() {
                    if (onNativeAdFetchCallback != null) {
                        onNativeAdFetchCallback.onFailed();
                    }
                }
            };
            requestAdBySourceName(davinciId, loadAdsCallBack);

        }


        // Returns right away, so the caller may get an empty view that fills in later, or that
        // stays empty if loading fails.
        return adView;
    }

    /**
     * 展示为 推广广告
     *
     * @param davinciId
     * @param adTemplate View 类型不可强转为 view
     * @param adView
     */
    @Override
    public void showAdByNativeUseTemplate(int davinciId, final AdView adView, final AdTemplate adTemplate) {
        // Passes a null callback, and the chain then adds the default click recorder.
        showAdByNativeUseTemplate(davinciId,adView,adTemplate,null);
    }

    @Override
    public void showAdByNativeUseTemplate(int davinciId, final AdView adView, final AdTemplate adTemplate, final OnNativeAdFetchCallback callback) {
        // Default listener recording AD_CLICK for this position.
        showAdByNativeUseTemplate(davinciId, adView, adTemplate, new OnAdsClickListener() {
            @Override
            public void onAdsClick() {
                // The bean must still exist at click time.
                bbase.usage().record(UsageConst.AD_CLICK(findAdById(davinciId).getSourceName()), bbase.abtest().getAbtestAttr().getName());
            }
        }, callback);
    }

    @Override
    public void showAdByNativeUseTemplate(int davinciId, final AdView adView, final AdTemplate adTemplate, final OnAdsClickListener listener, final OnNativeAdFetchCallback callback) {
        // Forwards with shouldShow true.
        showAdByNativeUseTemplate(davinciId, adView, adTemplate, listener, callback, true);
    }

    /**
     * 无界面更改，直接使用使用系统推广广告 Adview 的方式进行广告的展示
     * 为了保持调用方法的行为一致性
     *
     * @param davinciId
     * @param adView 需要填充到 view 里面的会带样式的模样
     * @param adTemplate 展示的广告样式类型
     * @param onAdFetchCallback
     */
    @Override
    public void showAdByNativeUseTemplate(final int davinciId, final AdView adView, final AdTemplate adTemplate, final OnAdsClickListener clickListener, final OnNativeAdFetchCallback onAdFetchCallback, final boolean shouldShow) {

        // Records should-show before the cache is checked. The position must be in the table.
        if(shouldShow){
            bbaseAdShouldShow(findAdById(davinciId).getSourceName());
        }

        // Fills the caller's view from the cache. AD_SHOW is recorded after onSuccess, so an
        // exception thrown by the callback skips the show event.
        NativeAds nativeAds = fetchNativeAd(davinciId);
        if (nativeAds != null) {
            if(clickListener != null) {
                nativeAds.setOnAdsClickListener(clickListener);
            }
            adView.setAd(nativeAds, adTemplate);
            if (onAdFetchCallback != null) {
                onAdFetchCallback.onSuccess(nativeAds);
            }
            if(shouldShow) {
                bbaseAdShow(findAdById(davinciId).getSourceName());
            }
        } else {
            // The same filling runs after a requested load finishes. An empty fresh fetch becomes
            // onFailed.
            AdsSource.LoadAdsCallBack loadAdsCallBack = new AdsSource.LoadAdsCallBack() {
                @Override
                public void onFinished() {
                    NativeAds nativeAds = fetchNativeAd(davinciId);
                    if (nativeAds != null) {
                        if(clickListener != null) {
                            nativeAds.setOnAdsClickListener(clickListener);
                        }
                        adView.setAd(nativeAds, adTemplate);
                        if (onAdFetchCallback != null) {
                            onAdFetchCallback.onSuccess(nativeAds);
                        }
                        if(shouldShow) {
                            bbaseAdShow(findAdById(davinciId).getSourceName());
                        }
                    } else {
                        if (onAdFetchCallback != null) {
                            onAdFetchCallback.onFailed();
                        }
                    }
                    // Closes the request after either outcome of the fresh fetch.
                    bbase.ads().finishRequest(davinciId);
                }

                @Override
                public void onFailed() {
                    // A load failure only notifies the caller.
                    if (onAdFetchCallback != null) {
                        onAdFetchCallback.onFailed();
                    }
                }
            };
            requestAdBySourceName(davinciId, loadAdsCallBack);

        }

    }

    @Override
    public void showCacheAdsNative(int davinciId, final OnNativeAdFetchCallback callback) {
        // Uses the default of 60 one-second retries.
        showCacheAdsNative(davinciId,callback,FETCH_AD_DEFAULT_TIME);
    }

    @Override
    public void showCacheAdsNative(int davinciId, final OnNativeAdFetchCallback callback, int fetchCount) {
        // Records events by default.
        showCacheAdsNative(davinciId,callback,fetchCount,true);
    }

    @Override
    public void showCacheAdsNative(int davinciId, OnNativeAdFetchCallback callback, int fetchCount, boolean shouldShow) {
        // Only one native polling session runs at a time. Unlike the other types, this log line
        // prints the numeric id, not the source name.
        if (isShowCacheAdsNativing) {
            bbase.logw("request cache doing " + davinciId);
        } else {
            isShowCacheAdsNativing = true;
            // 先进行打点
            if(shouldShow && findAdById(davinciId) != null) {
                bbaseAdShouldShow(findAdById(davinciId).getSourceName());
            }
            // Resets the native countdown for this session.
            nativeAdFetchCount = fetchCount;
            showNativeAdsAction(davinciId, callback, shouldShow);
        }
    }

    // nativeAdFetchCount 一秒取一次 默认取 FETCH_AD_DEFAULT_TIME 次
    private int nativeAdFetchCount = FETCH_AD_DEFAULT_TIME;

    /**
     * One native polling step. A cached ad clears the flag, records the show, gets a click
     * recorder and goes to the callback; the ad is not bound to any view here. An empty cache
     * retries in one second until the countdown is spent.
     */
    private void showNativeAdsAction(final int davinciId, final OnNativeAdFetchCallback callback, final boolean shouldShow) {
        NativeAds nativeAds = fetchNativeAd(davinciId);
        if(nativeAds != null){
            // Cleared first, so a failure in a later step cannot leave native polling locked.
            isShowCacheAdsNativing = false;

            // 原生展示打点
            if(shouldShow) {
                bbaseAdShow(findAdById(davinciId).getSourceName());
            }

            try {
                nativeAds.setOnAdsClickListener(new OnAdsClickListener() {
                    @Override
                    public void onAdsClick() {
                        bbase.usage().record(UsageConst.AD_CLICK(findAdById(davinciId).getSourceName()), bbase.abtest().getAbtestAttr().getName());
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            if (callback != null) {
                callback.onSuccess(nativeAds);
            }
        }else {
            // With the counter at zero, the session ends with onFailed and the busy flag cleared.
            if (nativeAdFetchCount == 0) {
                isShowCacheAdsNativing = false;
                if (callback != null) {
                    callback.onFailed();
                }
            } else {
                // Logs the remaining count. sourceNameOf returns null for an id with no bean.
                nativeAdFetchCount--;
                bbase.loge(sourceNameOf(davinciId) + "<>nativeAdFetchCount->" +
                        nativeAdFetchCount);
                // Queued on the calling thread's Looper, one second apart.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNativeAdsAction(davinciId, callback, shouldShow);
                    }
                }, 1000);
            }
        }

    }

    //    /* -------------------------- Native 推广 调用方法--------------------------- */

    @Override
    public void setClickableView(int davinciId, IAdsLoaderType type, List<AdViewElement> adViewElements, boolean ywOpen) {
        // Forwarded only after init; earlier calls are dropped.
        if(AdManager.sInitialized) {
            AdManager.getInstance().setClickableView(davinciId, type, adViewElements, ywOpen);
        }
    }

    @Override
    public void setClickableView(int davinciId, List<AdViewElement> adViewElements, boolean ywOpen) {
        // Same as above, but without a loader type. It is dropped before init.
        if(AdManager.sInitialized) {
            AdManager.getInstance().setClickableView(davinciId, adViewElements, ywOpen);
        }
    }

    /* ----------------------- 原生广告 banner 插屏 除去常用的 close ---------------------------- */

    @Override
    public void destroy(Ads ads) {
        // Null ads are ignored. The request for the ad's space is closed before the ad is
        // destroyed, and any exception from either step is only printed.
        if(ads != null) {
            try {
                AdManager.getInstance().finishRequest(ads.sourceInfo.adSpace);
                ads.destroy();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs and then closes the request. The log line reads the bean's source name first, so for an
     * id with no bean the exception is caught before AdManager.finishRequest is called.
     */
    @Override
    public void finishRequest(int davinciId) {
        try {
            bbase.logw("finishRequest->"+findAdById(davinciId).getSourceName());
            AdManager.getInstance().finishRequest(davinciId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ADBean findAdById(Integer id) {
        // Null for an id with no bean, or when the table was never built.
        return mAdsDic != null ? mAdsDic.get(id) : null;
    }

    /**
     * Null-safe form of findAdById(...).getSourceName(), used only for logging.
     */
    private String sourceNameOf(int davinciId) {
        ADBean bean = findAdById(davinciId);
        return bean != null ? bean.getSourceName() : null;
    }

    /**
     * Records a page-view event under the current abtest name. An empty or null name becomes "1".
     * For example, an abtest name of "" records under "1", and "B" records under "B".
     */
    @Override
    public void bbaseAdPV(String sourceName) {
        try {
            String abTestId = bbase.abtest().getAbtestAttr().getName();
            bbaseAdPV(sourceName, TextUtils.isEmpty(abTestId) ? "1" : abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the page-view event under the given abtest id. Errors are only printed.
     */
    @Override
    public void bbaseAdPV(String sourceName, String abTestId) {
        try {
            bbase.usage().record(UsageConst.AD_ALL_PV(sourceName), abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "1" fallback for an empty abtest name as bbaseAdPV.
     */
    @Override
    public void bbaseAdShouldShow(String sourceName) {
        try {
            String abTestId = bbase.abtest().getAbtestAttr().getName();
            bbaseAdShouldShow(sourceName, TextUtils.isEmpty(abTestId) ? "1" : abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the AD_SHOULD_SHOW event, which the show methods write before checking the cache.
     */
    @Override
    public void bbaseAdShouldShow(String sourceName, String abTestId) {
        try {
            bbase.usage().record(UsageConst.AD_SHOULD_SHOW(sourceName), abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "1" fallback for an empty abtest name.
     */
    @Override
    public void bbaseAdShow(String sourceName) {
        try {
            String abTestId = bbase.abtest().getAbtestAttr().getName();
            bbaseAdShow(sourceName, TextUtils.isEmpty(abTestId) ? "1" : abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the AD_SHOW event, which the show methods write once an ad is actually displayed or
     * handed over.
     */
    @Override
    public void bbaseAdShow(String sourceName, String abTestId) {
        try {
            bbase.usage().record(UsageConst.AD_SHOW(sourceName), abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "1" fallback for an empty abtest name.
     */
    @Override
    public void bbaseAdFail(String sourceName) {
        try {
            String abTestId = bbase.abtest().getAbtestAttr().getName();
            bbaseAdFail(sourceName, TextUtils.isEmpty(abTestId) ? "1" : abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records AD_FAIL. No method in this class calls it.
     */
    @Override
    public void bbaseAdFail(String sourceName, String abTestId) {
        try {
            bbase.usage().record(UsageConst.AD_FAIL(sourceName), abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "1" fallback for an empty abtest name.
     */
    @Override
    public void bbaseAdClose(String sourceName) {
        try {
            String abTestId = bbase.abtest().getAbtestAttr().getName();
            bbaseAdClose(sourceName, TextUtils.isEmpty(abTestId) ? "1" : abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records AD_CLOSE for the source name under the given id.
     */
    @Override
    public void bbaseAdClose(String sourceName, String abTestId) {
        try {
            bbase.usage().record(UsageConst.AD_CLOSE(sourceName), abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "1" fallback, unlike the inline click recorders above, which pass the raw
     * abtest name.
     */
    @Override
    public void bbaseAdClick(String sourceName) {
        try {
            String abTestId = bbase.abtest().getAbtestAttr().getName();
            bbaseAdClick(sourceName, TextUtils.isEmpty(abTestId) ? "1" : abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records AD_CLICK. Errors from the usage layer are only printed.
     */
    @Override
    public void bbaseAdClick(String sourceName, String abTestId) {
        try {
            bbase.usage().record(UsageConst.AD_CLICK(sourceName), abTestId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /* ----------------------- 原生广告 banner 插屏 除去常用的 open ---------------------------- */

}
