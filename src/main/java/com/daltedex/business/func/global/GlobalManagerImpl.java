/*
 * Singleton that shows an exit interstitial ad. exitAdsShow stores the ad config, reports a page
 * view and asks bbase.ads() whether ads may load. On success it shows the held ad right away if it
 * exists and has not expired; otherwise it starts a Timer that polls once a second. A poll that
 * finds an ad posts SHOW_EXITAD_ACTION_CODE to MyHandler, which shows the ad on the handler's
 * looper thread. exitAdTimer and count are changed under this instance's monitor.
 */
package com.daltedex.business.func.global;

import android.os.Handler;
import android.os.Message;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.noah.usage.UsageConst;
import com.mobutils.android.mediation.core.Ads;
import com.mobutils.android.mediation.core.InterstitialAds;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class GlobalManagerImpl implements GlobalManager {
    private static volatile GlobalManagerImpl instance = null;
    private static final Object lock = new Object();
    /**
     * Set from outside through setExitAds or by the timer task, and cleared after being shown.
     */
    private InterstitialAds exitAds;
    private AccountConfig.ADBean exitAdBean;
    private Timer exitAdTimer;


    private GlobalManagerImpl() {
    }

    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GlobalManagerImpl();
                }
            }
        }
        bbase.Ext.setGlobalManager(instance);
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void init() {
    }


    @Override
    public void exitAdsShow(AccountConfig.ADBean adBean) {
        // Kept in a field because the load callback, the timer task and the click listener read it
        // later.
        exitAdBean = adBean;
        try {
            bbase.ads().bbaseAdPV(exitAdBean.getSourceName());

            bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
                @Override
                public void OnSuccess() {
                    bbase.ads().bbaseAdShouldShow(exitAdBean.getSourceName());
                    // A usable ad is shown at once; a missing or expired one starts polling
                    // instead.
                    if (exitAds != null && !exitAds.isExpired()) {
                        exitAdShowAction();
                    } else {
                        startExitAdTimer();
                    }

                }

                @Override
                public void OnError() {

                }

                @Override
                public void OnTokenFail() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出时监听的广告
     */
    @Override
    public InterstitialAds getExitAds() {
        return exitAds;
    }

    @Override
    public void setExitAds(InterstitialAds exitAds) {
        this.exitAds = exitAds;
    }


    /**
     * The click listener records two click events tagged with the current A/B test name. Setting
     * exitAds to null after showing stops the same ad object from being shown again.
     */
    private void exitAdShowAction(){
        if (exitAds != null) {
            exitAds.setOnAdsClickListener(new Ads.OnAdsClickListener() {
                @Override
                public void onAdsClick() {
                    bbase.usage().record("/B/EXIT_AD_CLICK",bbase.abtest().getAbtestAttr().getName());
                    bbase.usage().record(UsageConst.AD_CLICK(exitAdBean.getSourceName()),bbase.abtest().getAbtestAttr().getName());
                }
            });
            exitAds.setOnAdsCloseListener(new Ads.OnAdsCloseListener() {
                @Override
                public void onAdsClose() {
                }
            });
            bbase.usage().record("/B/EXIT_AD_SHOW",bbase.abtest().getAbtestAttr().getName());
            bbase.ads().bbaseAdShow(exitAdBean.getSourceName());
            exitAds.showAsInterstitial();
            setExitAds(null);
        }
    }


    /**
     * Remembers the Timer it was scheduled on so a run can tell whether it is still current.
     */
    class ExitAdTimerTask extends TimerTask {
        private final Timer timer;

        ExitAdTimerTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            // Locks the outer instance, the same monitor used by the synchronized startExitAdTimer
            // and cancelExitAdTimerTask methods.
            synchronized (GlobalManagerImpl.this) {
                // If a newer startExitAdTimer has replaced or cleared the timer, this run belongs
                // to an old timer and does nothing.
                if (exitAdTimer != timer) {
                    return;
                }
                // A freshly fetched ad takes priority over one set from outside.
                InterstitialAds tempAds = bbase.ads().fetchInterstitialAd(exitAdBean.getDavinciId());
                if (tempAds != null) {
                    bbase.loge("exit_ad->try ok by fetchInterstitialAd");
                    cancelExitAdTimerTask();
                    setExitAds(tempAds);
                    // The ad is shown through the handler, not on the Timer's own thread.
                    handler.sendEmptyMessage(SHOW_EXITAD_ACTION_CODE);
                } else if (exitAds != null && !exitAds.isExpired()) {
                    bbase.loge("exit_ad->try ok by outside");
                    cancelExitAdTimerTask();
                    handler.sendEmptyMessage(SHOW_EXITAD_ACTION_CODE);
                } else {
                    bbase.loge("exit_ad->try count = " + count + "     exitAdSource->" + exitAdBean.getSourceName());
                    count++;
                    // Runs begin after 1 s and repeat every 1 s. Counts 0 through 59 give 60
                    // failed tries, about a minute, before polling stops.
                    if (count == 60) {
                        cancelExitAdTimerTask();
                    }
                }
            }
        }
    }

    public synchronized void startExitAdTimer() {
        bbase.loge("exit_ad->startExitAdTimer");
        // Cancels any earlier timer so only one polling timer exists at a time.
        cancelExitAdTimerTask();
        exitAdTimer = new Timer();
        count = 0;
        exitAdTimer.schedule(new ExitAdTimerTask(exitAdTimer), 1000, 1000);
    }

    public synchronized void cancelExitAdTimerTask() {
        if (exitAdTimer != null) {
            exitAdTimer.cancel();
            // Set to null so tasks still queued on the cancelled timer fail the identity check.
            exitAdTimer = null;
        }
    }

    /**
     * Number of failed polls, reset to 0 by each startExitAdTimer.
     */
    public int count = 0;

    public static final int SHOW_EXITAD_ACTION_CODE = 8888;
    /**
     * Handler() binds to the looper of the thread that constructs this instance.
     */
    private final MyHandler handler = new MyHandler(this);

    private static class MyHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep the manager reachable.
         */
        private final WeakReference<GlobalManagerImpl> impl;
        public MyHandler(GlobalManagerImpl ads) {
            impl = new WeakReference<>(ads);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the manager has been collected, the message is ignored.
            GlobalManagerImpl ads = impl.get();
            if (ads != null) {
                switch (msg.what) {
                    case SHOW_EXITAD_ACTION_CODE:
                        ads.exitAdShowAction();
                        break;
                    default:

                }
            }
        }
    }
}
