/*
 * Drives the splash step from bbase init to the next screen. onCreate either starts bbase init on
 * a worker thread or posts init success straight away, and the static initCallBack forwards the
 * init result to the static WelcomeHandler, which handles every step on the main thread. On
 * success the SDK is set up and startTime is stamped. Then either an entry interstitial load
 * begins with a 5000 ms fallback, or the screen goes directly to the minimum-wait check. Each ad
 * outcome ends in waitForMinLaunchTime and then enterMainOrGuide, and hasLaunched stops a second
 * launch.
 */
package daltedex.sevenmins.sport.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.tark.privacy.PrivacyPolicyInterface;
import com.mobutils.android.mediation.sdk.AdsSource;

import daltedex.sevenmins.sport.CApplication;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.ui.AbsGdprView;
import daltedex.sevenmins.sport.utils.RemoteSwitchConfig;

import java.lang.ref.WeakReference;

/**
 * Splash screen. It waits for bbase init, may load an entry interstitial, then opens MainActivity
 * or GuideActivity. The welcome screen is kept up at least 2000 ms after init success; while the
 * privacy consent is due (a first run) it then shows AbsGdprView and moves on at its Agree.
 */
public class WelcomeActivity extends BBaseActivity {
    private static final String TAG = "WelcomeActivity";
    /**
     * Set by recordFirstInstall on every create that is not a brought-to-front one; true only on
     * the create that stored the first-install timestamp.
     */
    public static boolean isFirstInstall;
    /**
     * Set when the next screen is started and again in onDestroy, so a late GO_TO_MAIN message or
     * a late GDPR accept cannot start a second activity.
     */
    private boolean hasLaunched = false;
    /**
     * Set true once an entry interstitial is ready, whether it came from the cache or from a fresh
     * load.
     */
    private boolean adShown;
    /**
     * Static so the static initCallBack, which holds no activity, can post to the most recent
     * instance; the handler itself refers to its activity only weakly.
     */
    private static WelcomeHandler handler;
    private AbsGdprView gdprView;
    /**
     * Stamped when init succeeds; it is the base for the 2000 ms minimum wait and for the logged
     * elapsed times, and the init-failure path leaves it unchanged.
     */
    private static long startTime;


    /**
     * True only when the remote switch "seven_enter_interstitial" is on and CApplication.isOldUser
     * is already set, so markOldUser must have run earlier in this create for a returning user to
     * qualify.
     */
    public static boolean canShowInterstitial() {
        if (RemoteSwitchConfig.getInstance().isSwitchEnabled("seven_enter_interstitial")) {
            bbase.log(TAG, "check can show ad");
            if (CApplication.isOldUser) {
                bbase.log(TAG, "is old user");
                return true;
            }
        }
        return false;
    }


    /**
     * The first create ever reads the "fist_open_app" default of true and stores false; any later
     * create finds false and sets CApplication.isOldUser. On the first launch no entry ad is
     * offered, and from the second launch on it can be. The flag is only ever set to true here.
     */
    private void markOldUser() {
        if (!CApplication.isOldUser) {
            if (SharePreUtils.getInstance().getBoolean("fist_open_app", true)) {
                SharePreUtils.getInstance().putBoolean("fist_open_app", false);
            } else {
                CApplication.isOldUser = true;
            }
        }

    }

    /**
     * A stored value of 0, which is also the default when the key is absent, means no timestamp
     * yet. The first call stores the current time and reports true, and every later call reports
     * false.
     */
    private void recordFirstInstall() {
        //初始化是否第一次安装（本版本）
        long firstInstallTime = SharePreUtils.getInstance().getLong("first_install_present_version", 0);
        if (firstInstallTime == 0) {

            SharePreUtils.getInstance().putLong("first_install_present_version",
                    System.currentTimeMillis());
            isFirstInstall = true;
        } else {
            isFirstInstall = false;
        }
    }

    /**
     * Uses entry 5 of the account's "others" ad list. It takes a cached ad, tries the fetch once
     * more if that ad is missing or expired, and otherwise asks whether a load is allowed and then
     * requests one. Every branch except the exception path posts RELOAD_SUCCESS or RELOAD_FAIL,
     * and both lead to waitForMinLaunchTime.
     */
    private void loadInterstitialAd() {
        try {
            final int adId = ((AccountConfig.ADBean) bbase.account().getAds().getOthers()
                    .get(5))
                    .getDavinciId();
            CApplication.enterAd = bbase.ads().fetchInterstitialAd(adId);
            if (CApplication.enterAd == null || CApplication.enterAd.isExpired()) {
                CApplication.enterAd = bbase.ads().fetchInterstitialAd(adId);
            }
            // && binds tighter than ||, so this reads as (ad present and not expired) OR a load is
            // already in flight; either case counts as success without starting a new request.
            if (CApplication.enterAd != null && !CApplication.enterAd.isExpired() || CApplication.isLoadingEnterAd) {
                handler.sendEmptyMessage(HANDLE_RELOAD_SUCCESS);
                adShown = true;
                CApplication.isLoadingEnterAd = false;
                bbase.loge(TAG, "AD_GOGGLES_ENTER_MAIN_FULL_SCREEN->onFinished");
                bbase.usage().record("B_enter_ad_load_usecache", AbTestHelper.getAbtestName());
            } else {
                // Set before the asynchronous request begins, so a check made meanwhile sees the
                // load as in progress.
                CApplication.isLoadingEnterAd = true;
                bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
                    @Override
                    public void OnSuccess() {
                        bbase.ads().requestAdBySourceName(adId, new AdsSource.LoadAdsCallBack() {
                            @Override
                            public void onFailed() {
                                CApplication.isLoadingEnterAd = false;
                                try {
                                    bbase.loge(TAG, "AD_GOGGLES_ENTER_MAIN_FULL_SCREEN->onFailed");
                                    bbase.usage().record("B_enter_ad_load_onFailed", AbTestHelper.getAbtestName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(HANDLE_RELOAD_FAIL);

                            }

                            @Override
                            public void onFinished() {
                                CApplication.isLoadingEnterAd = false;
                                adShown = true;
                                bbase.loge(TAG, "AD_GOGGLES_ENTER_MAIN_FULL_SCREEN->onFinished");
                                bbase.usage().record("B_enter_ad_load_onFinished", AbTestHelper.getAbtestName());
                                // Called only after a successful load, once the usage event has
                                // been recorded and before the handler is told.
                                bbase.ads().finishRequest(adId);
                                handler.sendEmptyMessage(HANDLE_RELOAD_SUCCESS);

                            }
                        });
                    }

                    @Override
                    public void OnError() {
                        handler.sendEmptyMessage(HANDLE_RELOAD_FAIL);
                        CApplication.isLoadingEnterAd = false;

                    }


                    @Override
                    public void OnTokenFail() {
                        handler.sendEmptyMessage(HANDLE_RELOAD_FAIL);
                        CApplication.isLoadingEnterAd = false;

                    }

                });


            }
        } catch (Exception e) {
            // No message is posted here, so the 5000 ms GO_TO_MAIN queued by the init-success case
            // is the only thing that moves the screen on.
            CApplication.isLoadingEnterAd = false;
        }
    }


    /**
     * These codes only need to be distinct from one another within WelcomeHandler.
     */
    private static final int HANDLE_BBASE_INIT_SUCCESS = 1211;
    private static final int HANDLE_BBASE_INIT_FAILED = 1212;
    private static final int HANDLE_GO_TO_MAIN = 1213;
    private static final int HANDLE_RELOAD_SUCCESS = 1214;
    private static final int HANDLE_RELOAD_FAIL = 1215;

    /**
     * A static nested class with a WeakReference, so delayed messages still in the queue do not
     * keep a finished activity alive; a message that arrives after the activity has been collected
     * is only logged.
     */
    private static class WelcomeHandler extends Handler {
        private final WeakReference<WelcomeActivity> activityRef;

        public WelcomeHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // initApp runs before startTime is stamped, so the SDK setup time is not
                    // counted toward the 2000 ms minimum.
                    case HANDLE_BBASE_INIT_SUCCESS:
                        bbase.log(TAG, "handleMessage: init OK ");
                        activity.initApp();
                        startTime = System.currentTimeMillis();
                        if (canShowInterstitial()) {
                            activity.loadInterstitialAd();
                            // A fallback in case no ad result arrives. Each ad result calls
                            // waitForMinLaunchTime, which removes this pending message and
                            // reschedules. For example, if the ad loads after 800 ms, the 5000 ms
                            // timer is replaced by one that fires after 1200 ms.
                            sendEmptyMessageDelayed(HANDLE_GO_TO_MAIN, 5000);
                        } else {
                            activity.waitForMinLaunchTime();
                        }
                        break;
                    case HANDLE_BBASE_INIT_FAILED:
                        bbase.log(TAG, "handleMessage: no token");
                        activity.initApp();
                        // On init failure there is no ad; the screen leaves after a fixed 2000 ms,
                        // counted from this message rather than from startTime.
                        sendEmptyMessageDelayed(HANDLE_GO_TO_MAIN, 2000);
                        break;
                    case HANDLE_GO_TO_MAIN:
                        bbase.log(TAG, "handleMessage: ");
                        activity.enterMainOrGuide();
                        break;
                    case HANDLE_RELOAD_SUCCESS:
                        bbase.log(TAG, "success: " + (System.currentTimeMillis() - startTime));
                        activity.waitForMinLaunchTime();
                        break;
                    case HANDLE_RELOAD_FAIL:
                        bbase.log(TAG, "fail: " + (System.currentTimeMillis() - startTime));
                        activity.waitForMinLaunchTime();
                        break;

                }
            } else {
                bbase.log(TAG, "handleMessage: handler was destroy");
            }
        }
    }

    /**
     * Called from the thread that runs bbase init. Posting to the handler moves the work onto the
     * main looper, since the handler was created in onCreate on the main thread.
     */
    public static bbase.OnBBaseInitOKCallBack initCallBack = new bbase.OnBBaseInitOKCallBack() {
        @Override
        public void initSuccess() {
            handler.sendEmptyMessage(HANDLE_BBASE_INIT_SUCCESS);
            bbase.loge("bbaseinit -> initSuccess");
        }

        @Override
        public void initFail() {
            handler.sendEmptyMessage(HANDLE_BBASE_INIT_FAILED);
            bbase.loge("bbaseinit -> initFail");
        }
    };

    /**
     * Init runs on a new thread so onCreate returns without waiting, and the result reaches the
     * screen only through initCallBack.
     */
    private void initBBaseInThread() {

        bbase.loge("bbaseinit -> bbaseInitWidgetInSubThread");
        new Thread(new Runnable() {
            @Override
            public void run() {
                bbase.Ext.initBBaseWidgets(initCallBack);
            }
        }).start();


    }

    // Keeps the welcome screen visible for at least WAIT_TIME_MIN ms since startTime.
    private void waitForMinLaunchTime() {
        // For example, a useTime of 600 ms schedules GO_TO_MAIN after 1400 ms, while a useTime of
        // 2300 ms enters the next screen at once.
        final long useTime = System.currentTimeMillis() - startTime;
        int WAIT_TIME_MIN = 2000;
        // Clears the 5000 ms fallback and any earlier scheduled entry, so only one GO_TO_MAIN is
        // pending per wait.
        handler.removeMessages(HANDLE_GO_TO_MAIN);
        if (useTime < WAIT_TIME_MIN) {
            handler.sendEmptyMessageDelayed(HANDLE_GO_TO_MAIN, WAIT_TIME_MIN - useTime);
        } else {
            enterMainOrGuide();
        }
    }

    /**
     * If the consent guide is due, it adds AbsGdprView once; the null check keeps a second call,
     * such as the 5000 ms timer, from stacking another view. onAccept calls this method again, and
     * the launch branch runs only after canShowPolicyGuideDialog returns false.
     */
    private void enterMainOrGuide() {
        if (!hasLaunched && bbase.gdprV2().canShowPolicyGuideDialog()) {
            if (gdprView == null) {
                gdprView = new AbsGdprView(this);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the view spans the full width at
                // its natural height, anchored to the bottom over the splash layout.
                addContentView(gdprView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
                gdprView.show(500, new PrivacyPolicyInterface.OnPrivacyGuideListener() {
                    @Override
                    public void onAccept() {
                        enterMainOrGuide();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onClickLink() {
                    }
                });
            }
        } else if (!hasLaunched) {
            String TAG = "WelcomeActivity";
            bbase.log(TAG, "LaunchTime = " + (System.currentTimeMillis() - startTime));
            hasLaunched = true;
            // The default is true, so the guide opens until some other code stores false under
            // NEED_SHOW_GUIDE.
            boolean showGuide = SharePreUtils.getInstance().getBoolean("NEED_SHOW_GUIDE", true);
            if (!showGuide) {
                Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
                // The extra tells MainActivity that it was opened from this screen.
                i.putExtra("start_from_welcome", true);
                startActivity(i);
            } else {
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
            }
            // Finishing removes the splash from the back stack, so pressing back in the next
            // screen does not return to it.
            this.finish();
        }
    }

    /**
     * Called on both the init-success and init-failure paths; exceptions are caught so a failed
     * SDK setup does not stop navigation.
     */
    public void initApp() {
        try {
            CApplication.initSdk();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is replaced only by an instance that goes on to init, not by one that
        // finishes right away below.
        // When the task is just brought to front, the splash finishes without any init or
        // navigation.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            handler = new WelcomeHandler(this);
            markOldUser();
            // Even when init is already complete, the message is only queued, so the rest of
            // onCreate (layout, recordFirstInstall) runs before initApp.
            if (bbase.initStatus() == bbase.BBaseInitStatus.COMPLETE) {
                handler.sendEmptyMessage(HANDLE_BBASE_INIT_SUCCESS);
            } else {
                initBBaseInThread();
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The translucent bars and SYSTEM_UI_FLAG_IMMERSIVE need KitKat; older devices get
            // only FLAG_FULLSCREEN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            setContentView(R.layout.activity_layout_welcome);
            recordFirstInstall();

            // -1 is stored when the key has never been saved.
            CApplication.fitLsDelay = SharePreUtils.getInstance().getLong("seven_fit_ls_delay", -1);
            CApplication.afterWelcomeCreate();

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blocks any launch from callbacks that arrive after destruction, such as a late GDPR
        // accept.
        hasLaunched = true;
        // Clears the queue only if the static handler still belongs to this instance; a newer
        // WelcomeActivity may have replaced it, and its pending messages must survive.
        if (handler != null && handler.activityRef.get() == this) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The page view is recorded on every resume, and the UV event is passed through
        // cRecordByDay.
        bbase.usage().record("Welcome_Page_Show_PV", AbTestHelper.getAbtestName());
        daltedex.sevenmins.sport.bbase.UsageCommon.cRecordByDay("Welcome_Page_Show_UV");
    }
}
