package daltedex.sevenmins.sport;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.daltedex.business.bbase;
import com.daltedex.business.func.referrer.ReferrerHandler;
import com.daltedex.business.utils.SharePreUtils;
import com.mobutils.android.mediation.core.InterstitialAds;

import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.BConfig;
import daltedex.sevenmins.sport.bbase.DeepLinkHelper;
import daltedex.sevenmins.sport.bbase.ProcessMainReceiver;
import daltedex.sevenmins.sport.billing.BillingWrapper;
import daltedex.sevenmins.sport.network.NetStateChangeReceiver;
import daltedex.sevenmins.sport.refactoring.presentation.logic.GlobalBroadcastReceiver;
import daltedex.sevenmins.sport.service.AliveJobService;
import daltedex.sevenmins.sport.utils.RemoteSwitchConfig;
import daltedex.sevenmins.sport.utils.WorkoutStateHelper;

/**
 * The application: starts the bbase layer (its managers register in bbase.Ext.init), the settings,
 * the badge rows and the router, and follows the process going to the foreground and back through
 * CApplication_LifecycleAdapter. The statics hold the entry ad and the user state the splash
 * screen works out.
 */
public class CApplication extends Application implements LifecycleObserver {

    /** The entry interstitial loaded on the splash screen and shown on the home screen. */
    public static InterstitialAds enterAd;
    public static boolean isLoadingEnterAd;
    /** Set by the splash screen from the second launch on. */
    public static boolean isOldUser;
    public static long fitLsDelay = -1;
    public static int organicLsDays = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        bbase.Ext.init(this, new BConfig());
        SMSettings.getInstance().init(this);
        WorkoutStateHelper.init();
        ARouter.init(this);
        DeepLinkHelper.registerLinkData();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new BillingWrapper());
        NetStateChangeReceiver.register(this);
        registerReceiver(new GlobalBroadcastReceiver(), GlobalBroadcastReceiver.createIntentFilter());
        AliveJobService.schedule(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppForeground() {
        bbase.usage().record("App_Foreground", AbTestHelper.getAbtestName());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppBackground() {
        bbase.usage().record("App_Background", AbTestHelper.getAbtestName());
    }

    /**
     * Runs once bbase init has succeeded (a token is there): the half-hourly polling broadcast
     * (ProcessMainReceiver), attribution and the remote switches.
     */
    public static void initSdk() {
        PendingIntent polling = PendingIntent.getBroadcast(bbase.app(), 0, new Intent(ProcessMainReceiver.POLLING_ACTION)
                .setPackage(bbase.app().getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) bbase.app().getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, polling);
        bbase.appsflyer().activate();
        RemoteSwitchConfig.getInstance().fetchConfigFromNet(false);
    }

    /** Keeps the day of the first open, which the remote switch defaults and polling read. */
    public static void afterWelcomeCreate() {
        if (SharePreUtils.getInstance().getLong("FIRST_OPEN_DAY", 0) == 0) {
            SharePreUtils.getInstance().putLong("FIRST_OPEN_DAY", System.currentTimeMillis());
        }
    }

    /** Uploads the stored referrer again (daily broadcast). */
    public static void updateReferrer() {
        ReferrerHandler.handle(bbase.app(), com.daltedex.tark.yw.YWManager.getInst().getReferrer(bbase.app()));
    }
}
