/*
 * Static hub through which the app reaches its Application, build config, lazily loaded account
 * config and one instance of each manager. The interface-typed managers start null and change only
 * through Ext's setters, while the concrete managers are created with the class and never
 * replaced. Ext.init must run first, because app(), account() and the debug flag depend on what it
 * stores. initBBaseWidgets later moves sInitStatus from NONE through INITIALIZING to COMPLETE once
 * a token exists. The debug, verbose and info log helpers print only in debug mode; warnings and
 * errors always print.
 */
package com.daltedex.business;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.base.BBaseUrlHelper;
import com.daltedex.business.config.IBConfig;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.func.abtest.AbTestManager;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.ads.AdsManagerImpl;
import com.daltedex.business.func.appsflyer.AppsFlyerManager;
import com.daltedex.business.func.apptracer.AppTracerImpl;
import com.daltedex.business.func.apptracer.AppTracerManager;
import com.daltedex.business.func.channel.ChannelManager;
import com.daltedex.business.func.dmp.DmpManager;
import com.daltedex.business.func.firebase.dynamiclink.DeepLinkHandler;
import com.daltedex.business.func.gdpr.GDPRManager;
import com.daltedex.business.func.global.GlobalManager;
import com.daltedex.business.func.global.GlobalManagerImpl;
import com.daltedex.business.func.hades.HadesManager;
import com.daltedex.business.func.lamech.LamechManager;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.func.noah.usage.UsageManager;
import com.daltedex.business.func.noah.usage.UsageManagerImpl;
import com.daltedex.business.func.permission.PermissionManager;
import com.daltedex.business.func.rate.RateManger;
import com.daltedex.business.func.switches.SwitchManager;
import com.daltedex.business.func.yw.YWManager;
import com.daltedex.business.func.yw.YWManagerImpl;
import com.daltedex.business.net.HttpManager;
import com.daltedex.business.webview.WebViewManager;
import com.daltedex.business.webview.WebViewManagerImpl;
import com.daltedex.tark.serverlocating.ServerLocator;

/**
 * The business layer's facade: the application, its account config and the managers that the
 * modules register through {@link Ext}.
 */
public class bbase {
    private static final String TAG = "bbase";

    /**
     * Stored by Ext.init; null before it runs.
     */
    private static Application sApp;
    private static IBConfig sConfig;
    private static AccountConfig sAccount;
    private static boolean sDebug;
    /**
     * Volatile so that a thread which only reads initStatus sees the latest value written inside
     * initBBaseWidgets' lock.
     */
    private static volatile BBaseInitStatus sInitStatus = BBaseInitStatus.NONE;

    /**
     * Null until the matching Ext setter is called, so callers that read them before registration
     * get null.
     */
    private static UsageManager sUsage;
    private static AdsManager sAds;
    private static AppTracerManager sTracer;
    private static GlobalManager sGlobal;
    private static YWManager sYw;
    private static WebViewManager sWebView;

    /**
     * Final and built when the class loads, so these accessors return the same non-null instance
     * on every call.
     */
    private static final AbTestManager sAbTest = new AbTestManager();
    private static final AppsFlyerManager sAppsFlyer = new AppsFlyerManager();
    private static final ChannelManager sChannel = new ChannelManager();
    private static final HttpManager sHttp = new HttpManager();
    private static final HadesManager sHades = new HadesManager();
    private static final GDPRManager sGdpr = new GDPRManager();
    private static final RateManger sRate = new RateManger();
    private static final DmpManager sDmp = new DmpManager();
    private static final SwitchManager sSwitches = new SwitchManager();
    private static final PermissionManager sPermission = new PermissionManager();
    private static final LamechManager sLamech = new LamechManager();
    private static final DeepLinkHandler sDeepLink = new DeepLinkHandler();

    public enum BBaseInitStatus {
        NONE, INITIALIZING, COMPLETE
    }

    public interface OnBBaseInitOKCallBack {
        void initSuccess();

        void initFail();
    }

    public static Application app() {
        return sApp;
    }

    /**
     * Loads on the first call and returns the cached object afterwards. Because load answers a
     * failure with an empty config rather than null, that empty config is cached and the asset is
     * not read again.
     */
    public static AccountConfig account() {
        if (sAccount == null) {
            sAccount = AccountConfig.load(sApp);
        }
        return sAccount;
    }

    public static IBConfig ibc() {
        return sConfig;
    }

    public static UsageManager usage() {
        return sUsage;
    }

    public static AdsManager ads() {
        return sAds;
    }

    public static AppTracerManager tracer() {
        return sTracer;
    }

    public static GlobalManager global() {
        return sGlobal;
    }

    public static YWManager yw() {
        return sYw;
    }

    public static WebViewManager webview() {
        return sWebView;
    }

    public static AbTestManager abtest() {
        return sAbTest;
    }

    public static AppsFlyerManager appsflyer() {
        return sAppsFlyer;
    }

    public static ChannelManager channel() {
        return sChannel;
    }

    public static HttpManager http() {
        return sHttp;
    }

    public static HadesManager hades() {
        return sHades;
    }

    public static GDPRManager gdprV2() {
        return sGdpr;
    }

    public static RateManger rate() {
        return sRate;
    }

    public static DmpManager dmp() {
        return sDmp;
    }

    public static SwitchManager switches() {
        return sSwitches;
    }

    public static PermissionManager permission() {
        return sPermission;
    }

    public static LamechManager lamech() {
        return sLamech;
    }

    public static DeepLinkHandler dynamicLinkManager() {
        return sDeepLink;
    }

    public static BBaseInitStatus initStatus() {
        return sInitStatus;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * A user who came through a campaign referrer; organic users (topic "0") are not.
     */
    public static boolean isVIP() {
        return !BBaseUrlHelper.isNormalUrl();
    }

    public static void log(Object msg) {
        log(TAG, msg);
    }

    /**
     * Debug, verbose and info lines are dropped unless sDebug is set; String.valueOf turns a null
     * message into the text "null".
     */
    public static void log(String tag, Object msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logv(Object msg) {
        logv(TAG, msg);
    }

    public static void logv(String tag, Object msg) {
        if (sDebug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void logi(Object msg) {
        logi(TAG, msg);
    }

    public static void logi(String tag, Object msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logw(Object msg) {
        logw(TAG, msg);
    }

    /**
     * Warnings and errors are written regardless of debug mode.
     */
    public static void logw(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void loge(Object msg) {
        loge(TAG, msg);
    }

    public static void loge(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs of the server-side flows (referrer day, ad requests).
     */
    public static void logs(Object msg) {
        // Uses its own fixed tag, so these lines can be filtered apart from the default tag; like
        // log, it prints only in debug mode.
        log("bbase_s", msg);
    }

    /**
     * Set-up: the application starts bbase with {@link #init}; the modules register themselves
     * here.
     */
    public static class Ext {

        /**
         * Called once from Application.onCreate (main thread): keeps the app and its build config,
         * points the server locator at the address setting, then registers every module and
         * installs the page tracer.
         */
        public static void init(Application app, IBConfig config) {
            // sApp is set first because account(), which ServerLocatorAssist reads for its
            // fallback address, loads the asset through it.
            sApp = app;
            sConfig = config;
            // Resets the status so that the next initBBaseWidgets call runs its full path after a
            // fresh init.
            sInitStatus = BBaseInitStatus.NONE;
            ServerLocator.initialize(new ServerLocatorAssist());
            // A null config means debug off; setDebug can change this later.
            sDebug = config != null && config.isDebugMode();
            UsageManagerImpl.registerInstance();
            AppTracerImpl.registerInstance();
            YWManagerImpl.registerInstance();
            AdsManagerImpl.registerInstance();
            GlobalManagerImpl.registerInstance();
            WebViewManagerImpl.registerInstance();
            // Runs after the registration calls and dereferences sTracer, so a tracer must have
            // been set by then.
            sTracer.register(app);
        }

        public static void setDebug(boolean debug) {
            sDebug = debug;
        }

        public static String getChannelCode() {
            return account().getChannel();
        }

        /**
         * Falls back when the recommend channel is null or empty; for example, recommendChannel ""
         * and channel "abc" give "abc".
         */
        public static String getRecommendChannelCode() {
            String code = account().getRecommendChannel();
            return TextUtils.isEmpty(code) ? getChannelCode() : code;
        }

        /**
         * Activates the user (gets a token) and starts the ad and attribution modules once.
         * Success needs a token; the callback runs on the calling thread.
         */
        public static void initBBaseWidgets(OnBBaseInitOKCallBack callBack) {
            // The lock on Ext.class makes concurrent callers run activation one at a time. Once
            // the status is COMPLETE, later calls skip the work and only report success.
            synchronized (Ext.class) {
                if (sInitStatus != BBaseInitStatus.COMPLETE) {
                    sInitStatus = BBaseInitStatus.INITIALIZING;
                    // Activation runs only when no token is stored. The second check decides the
                    // outcome: if there is still no token, the status falls back to NONE so a
                    // later call tries again.
                    if (!TokenProvider.checkToken(sApp)) {
                        Activator.getInstance(sApp).activate();
                    }
                    if (TokenProvider.checkToken(sApp)) {
                        // Each module starts only if it has been set; an unset one is skipped
                        // without failing the init.
                        if (sYw != null) {
                            sYw.init();
                        }
                        if (sAds != null) {
                            sAds.init();
                            sAds.startLoadPreCacheAds();
                        }
                        sInitStatus = BBaseInitStatus.COMPLETE;
                    } else {
                        sInitStatus = BBaseInitStatus.NONE;
                    }
                }
            }
            // The callback runs outside the lock on the caller's thread, so a slow callback does
            // not block other callers.
            if (callBack != null) {
                if (sInitStatus == BBaseInitStatus.COMPLETE) {
                    callBack.initSuccess();
                } else {
                    callBack.initFail();
                }
            }
        }

        /**
         * These setters are the only writers of the interface-typed managers, and each call
         * replaces any earlier instance.
         */
        public static void setUsageManager(UsageManager manager) {
            sUsage = manager;
        }

        public static void setAdsManager(AdsManager manager) {
            sAds = manager;
        }

        public static void setAppTracerManager(AppTracerManager manager) {
            sTracer = manager;
        }

        public static void setGlobalManager(GlobalManager manager) {
            sGlobal = manager;
        }

        public static void setYwManager(YWManager manager) {
            sYw = manager;
        }

        public static void setWebViewManager(WebViewManager manager) {
            sWebView = manager;
        }
    }
}
