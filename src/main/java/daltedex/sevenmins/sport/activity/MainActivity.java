/*
 * Runs the app's home screen: a bottom bar switching three fragments, a spinning gift button that
 * can open a windmill ad, a settings shortcut, and a full-screen interstitial that may appear on
 * entry. onCreate runs the permission prompt, TTS setup, view wiring and tab setup in that order,
 * then the entry-ad check. onResume restarts the windmill, checks the device clock against the
 * stored first-use time and flags new achievements. Entry-ad loading uses static state on
 * CApplication, a cached ad and a loading flag. A broadcast receiver lets other screens ask the
 * attached WorkoutFragment to refresh.
 */
package daltedex.sevenmins.sport.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.noah.usage.UsageConst;
import com.daltedex.business.func.rate.RateManger;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.tark.windmill.LuckyWindmill;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.mobutils.android.mediation.core.Ads;
import com.mobutils.android.mediation.core.InterstitialAds;
import com.mobutils.android.mediation.sdk.AdsSource;

import daltedex.sevenmins.sport.CApplication;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.fragment.AchievementFragment;
import daltedex.sevenmins.sport.fragment.MeFragment;
import daltedex.sevenmins.sport.fragment.WorkoutFragment;
import daltedex.sevenmins.sport.bbase.AbTestHelper;
import daltedex.sevenmins.sport.bbase.UsageCommon;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.SMAchievement;
import daltedex.sevenmins.sport.ui.tab.TabEntity;
import daltedex.sevenmins.sport.ui.gift.GiftView;
import daltedex.sevenmins.sport.utils.RemoteSwitchConfig;
import daltedex.sevenmins.sport.utils.TtsManager;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    /**
     * Holds the interstitial delivered by the cache-fetch path in showEnterAd. Because it is
     * static it outlives a single activity instance, and each new delivery destroys the previous
     * one before replacing it.
     */
    private static InterstitialAds interstitialAd = null;
    /**
     * Icons are indexed by tab position. Both arrays need one entry per title in initTabs, which
     * reads them with the same index; otherwise tab setup throws ArrayIndexOutOfBoundsException.
     */
    public static int[] selectedIcons = {
            R.drawable.workout_selected,
            R.drawable.track_selected,
            R.drawable.achievement_selected
    };

    public static int[] unselectedIcons = {
            R.drawable.workout_unselected,
            R.drawable.track_unselected,
            R.drawable.achievement_unselected
    };

    private CommonTabLayout bottomBar;
    /**
     * Mirrors the selected tab so onBackPressed can tell whether to go back to the first tab. The
     * tab listener and selectTab both update it.
     */
    private int currentTab = 0;
    private View windmillView;
    private RotateAnimation windmillAnimation;
    private FrameLayout appWall;
    private View redPoint;
    private GiftView giftView;
    private RefreshReceiver refreshReceiver;
    private String[] tabTitles;
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set in onAttachFragment rather than initTabs, so it refers to the instance the fragment
     * manager actually attached. It stays null until then, which RefreshReceiver checks.
     */
    private WorkoutFragment workoutFragment = null;


    /**
     * Needs bottomBar, so it must run after initViews. Fragments, titles and icons are added in
     * the same order: index 0 is workout, 1 is track (MeFragment) and 2 is achievement.
     */
    private void initTabs() {
        fragments.add(new WorkoutFragment());
        fragments.add(new MeFragment());
        fragments.add(new AchievementFragment());

        // Stamps the last active time each time the home screen is created.
        SharePreUtils.getInstance().putLong("LAST_ACTIVE_TIME", System.currentTimeMillis());
        tabTitles = new String[]{
                getResources().getString(R.string.title_workout),
                getResources().getString(R.string.title_track),
                getResources().getString(R.string.title_achievement)
        };
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], selectedIcons[i], unselectedIcons[i]));
        }
        // Passes the fragments and the container id to the tab layout so it can show the fragment
        // for the chosen tab.
        bottomBar.setTabData(tabEntities, this, R.id.viewpager, fragments);
        bottomBar.setCurrentTab(0);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                bottomBar.setCurrentTab(i);
                // Only selections coming from the bar update currentTab here; reselecting the
                // current tab does nothing.
                currentTab = i;
                if (i == 0) {
                    bbase.usage().record("Tab_Workout_Click", AbTestHelper.getAbtestName());
                } else if (i == 1) {
                    bbase.usage().record("Tab_Track_Click", AbTestHelper.getAbtestName());
                } else {
                    bbase.usage().record("Tab_Achievement_Click", AbTestHelper.getAbtestName());
                    bottomBar.b(2);
                }
            }

            @Override
            public void onTabReselect(int i) {

            }
        });
    }

    /**
     * 判断一下是否需要显示主页全屏插页广告
     */
    private void checkEnterAd() {
        // Skips both preloading and showing when WelcomeActivity's gate says no interstitial may
        // appear.
        if (!WelcomeActivity.canShowInterstitial()) {
            return;
        }
        try {
            // Starts a preload only when there is no usable cached ad and none is already loading.
            // The flag is set before the asynchronous request, so a second call in between does
            // not start another. showEnterAd runs right away, before the preload can finish.
            if ((CApplication.enterAd == null || CApplication.enterAd.isExpired()) && !CApplication.isLoadingEnterAd) {
                CApplication.isLoadingEnterAd = true;
                preloadEnterAd();
            }
            showEnterAd();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Every outcome (finished, failed, error, token failure and a thrown exception) clears
     * CApplication.isLoadingEnterAd. If any path left it set, checkEnterAd would never preload
     * again.
     */
    private void preloadEnterAd() {
        try {
            bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
                @Override
                public void OnSuccess() {
                    // The ad slot comes from entry 5 of the account's other-ads list. showEnterAd
                    // uses the same index, so the two must stay in step.
                    final int id = bbase.account().getAds().getOthers().get(5).getDavinciId();
                    bbase.ads().requestAdBySourceName(id, new AdsSource.LoadAdsCallBack() {
                        @Override
                        public void onFinished() {
                            CApplication.isLoadingEnterAd = false;
                            bbase.ads().finishRequest(id);
                        }

                        @Override
                        public void onFailed() {
                            CApplication.isLoadingEnterAd = false;
                        }
                    });
                }

                @Override
                public void OnError() {
                    CApplication.isLoadingEnterAd = false;
                }

                @Override
                public void OnTokenFail() {
                    CApplication.isLoadingEnterAd = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CApplication.isLoadingEnterAd = false;
        }
    }


    /**
     * 显示主页全屏插页广告
     */
    private void showEnterAd() {
        // Returns early while ProgramPlayActivity reports playback, so no interstitial appears
        // over it.
        if (ProgramPlayActivity.isPlaying) {
            bbase.log("WelcomeActivity", "playing program, don't show enter ad");
            return;
        }
        try {
            final int id = bbase.account().getAds().getOthers().get(5).getDavinciId();
            // Records a page view for the slot before the load check, so views are counted even
            // when the check fails.
            bbase.ads().bbaseAdPV(bbase.ads().findAdById(id).getSourceName());
            bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
                @Override
                public void OnSuccess() {
                    bbase.ads().bbaseAdShouldShow(bbase.ads().findAdById(id).getSourceName());
                    // There are two paths. A cached, unexpired enterAd is shown at once; otherwise
                    // the else branch asks the ad cache for an interstitial and handles it in the
                    // callback.
                    if (CApplication.enterAd != null && !CApplication.enterAd.isExpired()) {
                        try {
                            bbase.logi(CApplication.enterAd.sourceInfo.adSpace + ">fetched and start");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bbase.ads().bbaseAdShow(bbase.ads().findAdById(id).getSourceName());
                        CApplication.enterAd.showAsInterstitial();
                        CApplication.enterAd.setOnAdsClickListener(new Ads.OnAdsClickListener() {
                            @Override
                            public void onAdsClick() {
                                bbase.usage().record(UsageConst.AD_CLICK(bbase.ads().findAdById(id).getSourceName()), AbTestHelper.getAbtestName());
                            }
                        });
                        // Both show paths write this timestamp after showing.
                        SharePreUtils.getInstance().putLong("LAST_SHOW_ENTER_AD_TIME", System.currentTimeMillis());
                        try {
                            bbase.logi(CApplication.enterAd.sourceInfo.adSpace + ">fetched and end");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        bbase.loge("goggles_enter_main_full_screen > fetch looping start");
                        bbase.ads().showCacheAdsInterstitial(id, new AdsManager.OnInterstitialAdFetchCallback() {
                            @Override
                            public void onSuccess(final InterstitialAds interstitialAds) {
                                try {
                                    bbase.ads().bbaseAdShow(bbase.ads().findAdById(id).getSourceName());
                                    try {
                                        // Destroys the interstitial held from an earlier fetch
                                        // before keeping the new one. Errors during destroy are
                                        // only logged and do not stop the swap.
                                        if (interstitialAd != null) {
                                            interstitialAd.destroy();
                                            interstitialAd = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    interstitialAd = interstitialAds;
                                    interstitialAds.setOnAdsClickListener(new Ads.OnAdsClickListener() {
                                        @Override
                                        public void onAdsClick() {
                                            bbase.usage().record(UsageConst.AD_CLICK(bbase.ads().findAdById(id).getSourceName()), AbTestHelper.getAbtestName());
                                        }
                                    });
                                    SharePreUtils.getInstance().putLong("LAST_SHOW_ENTER_AD_TIME", System.currentTimeMillis());
                                    bbase.loge("goggles_enter_main_full_screen > fetch onSuccess");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed() {
                            }
                        }, 60, false);
                        bbase.loge("goggles_enter_main_full_screen > fetch looping end");
                    }
                }

                @Override
                public void OnError() {
                    try {
                        // CApplication.enterAd may be null here. The try block catches the
                        // resulting exception, so only the log line is lost.
                        bbase.loge(CApplication.enterAd.sourceInfo.adSpace + ">OnError");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnTokenFail() {
                    try {
                        bbase.loge(CApplication.enterAd.sourceInfo.adSpace + ">OnTokenFail");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPermissionDialog() {
        bbase.permission().showDialogFirstStart(getActivity(), true, true, true);
    }

    private void initViews() {
        bottomBar = (CommonTabLayout) findViewById(R.id.bottomBar);
        // When the activity was opened from a notification, records the value of
        // OPEN_MAIN_BY_NOTIFICATION. A missing extra gives null and nothing is recorded.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String lastUse = getIntent().getExtras().getString("OPEN_MAIN_BY_NOTIFICATION");
            if (lastUse != null) {
                bbase.usage().record(UsageCommon.Notification_Old_Click(lastUse), AbTestHelper.getAbtestName());
            }
        }

        appWall = (FrameLayout) findViewById(R.id.app_wall);
        windmillView = findViewById(R.id.app_wall_windmill);
        // Turns once from 0 to 360 degrees about the view's center every 2500 ms, at constant
        // speed, and repeats without end. It is started in onResume.
        windmillAnimation = new RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        windmillAnimation.setInterpolator(new LinearInterpolator());
        windmillAnimation.setDuration(2500);
        windmillAnimation.setRepeatCount(Animation.INFINITE);
        redPoint = findViewById(R.id.red_point);
        // Hides the red point if the preference says it was already shown; the default false keeps
        // it visible.
        if (SharePreUtils.getInstance().getBoolean("WINDMILL_RED_POINT_SHOWED", false)) {
            redPoint.setVisibility(View.GONE);
        }

        giftView = (GiftView) findViewById(R.id.gift);

        // The remote switch sets visibility once here, and the click handler checks it again at
        // click time.
        if (!RemoteSwitchConfig.getInstance().isSwitchEnabled("seven_gift_interstitial")) {
            appWall.setVisibility(View.INVISIBLE);
        } else {
            appWall.setVisibility(View.VISIBLE);
        }

        appWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad path is attempted only while the switch is on. The click is recorded and
                // the red point hidden either way.
                if (RemoteSwitchConfig.getInstance().isSwitchEnabled("seven_gift_interstitial")) {
                    // Entry 6 of the other-ads list supplies both the source name for logging and
                    // the windmill's slot id.
                    final String sourceName = bbase.account().getAds().getOthers().get(6).getSourceName();
                    bbase.usage().record(UsageConst.AD_ALL_PV(sourceName), AbTestHelper.getAbtestName());
                    bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
                        @Override
                        public void OnSuccess() {
                            bbase.usage().record(UsageConst.AD_SHOULD_SHOW(sourceName), AbTestHelper.getAbtestName());
                            LuckyWindmill.start(MainActivity.this, bbase.account().getAds().getOthers().get(6).getDavinciId(), new LuckyWindmill.Listener() {
                                @Override
                                public void onAdsClick() {
                                    bbase.usage().record(UsageConst.AD_CLICK(sourceName), AbTestHelper.getAbtestName());
                                }

                                @Override
                                public void onAdsClose() {
                                    bbase.usage().record("Gift_Ad_Close", AbTestHelper.getAbtestName());
                                }

                                @Override
                                public void onAdsShow() {
                                    bbase.usage().record(UsageConst.AD_SHOW(sourceName), AbTestHelper.getAbtestName());
                                }

                                @Override
                                public void onFail(String errorMsg) {
                                    bbase.usage().record("Gift_Ad_Fail", AbTestHelper.getAbtestName());
                                }
                            });
                        }

                        @Override
                        public void OnError() {

                        }

                        @Override
                        public void OnTokenFail() {

                        }
                    });
                }
                bbase.usage().record("Gift_Click", AbTestHelper.getAbtestName());
                redPoint.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.toolbar_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbase.usage().record("Setting_Click", AbTestHelper.getAbtestName());
                MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        // Registered here and unregistered in onDestroy.
        registerRefreshReceiver();
    }

    /**
     * Kept so checkSystemTime can dismiss its own dialog when it runs again on a later resume.
     */
    AlertDialog alertDialog = null;

    /**
     * Runs on every resume. A zero first-use time means none was recorded, so nothing is checked.
     * If the clock reads earlier than the stored value, e.g. first = 5000 and now = 4000, a dialog
     * that cannot be cancelled sends the user to date settings. Once the clock is past it again,
     * e.g. now = 6000, the old dialog is dismissed.
     */
    private void checkSystemTime() {
        long now = System.currentTimeMillis();
        long first = SharePreUtils.getInstance().getLong("app_first_use_time", 0);
        if (first != 0 && now < first) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.track_time_crash_title));
            builder.setMessage(getResources().getString(R.string.track_time_crash_message));
            builder.setPositiveButton(getResources().getString(R.string.track_time_crash_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                    MainActivity.this.startActivity(intent);
                }
            });
            builder.setCancelable(false);
            // Dismisses any earlier copy so repeated resumes do not stack dialogs.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = builder.create();
            alertDialog.show();
        } else if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void initBase() {
        // Only touches the singleton, so it is created when the home screen starts.
        TtsManager.getInstance();
    }

    /**
     * Opens the home screen; a tab >= 0 is selected on create, fromWelcome goes in start_from_welcome.
     */
    public static Intent createIntent(Context context, int tab, Boolean fromWelcome) {
        Intent intent = new Intent(context, MainActivity.class);
        // A negative tab is stored as given and ignored in onCreate, which also reads -1 when the
        // extra is missing.
        intent.putExtra("SELECT_TAB", tab);
        if (fromWelcome != null) {
            intent.putExtra("start_from_welcome", fromWelcome);
        }
        return intent;
    }

    public static void launch(Context context, int tab, Boolean fromWelcome) {
        Intent intent = createIntent(context, tab, fromWelcome);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Keeps currentTab and the bar in step when the tab is changed from code.
     */
    public void selectTab(int index) {
        currentTab = index;
        bottomBar.setCurrentTab(index);
    }

    @Override
    public SmToolbarType getToolbarType() {
        return SmToolbarType.MAIN_PAGE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger lift, offers the rate dialog at most once per day. It is skipped on first
        // install, when it was already shown today, or once the user has tapped a rate option.
        // Cancelling the dialog finishes the activity.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            long lastRate = SharePreUtils.getInstance().getLong("LAST_SHOW_RATE_US", 0);
            if (!WelcomeActivity.isFirstInstall && !DateUtils.isToday(lastRate) && !SharePreUtils.getInstance().getBoolean("NEED_TO_RATE", false)) {
                // 表示今天没有显示 rate
                SharePreUtils.getInstance().putLong("LAST_SHOW_ENTER_AD_TIME", System.currentTimeMillis());
                bbase.rate().setShortTitle(getString(R.string.app_name));
                bbase.rate().setOnRateClickListener(new RateManger.onRateClickListener() {
                    @Override
                    public void onRateClick(int i) {
                        SharePreUtils.getInstance().putBoolean("NEED_TO_RATE", true);
                    }
                });
                bbase.rate().showRateDialog(getActivity(), "feedback@mail.example");
                // Written right after showing, so later touches on the same day fail the
                // DateUtils.isToday check.
                SharePreUtils.getInstance().putLong("LAST_SHOW_RATE_US", System.currentTimeMillis());

                // dialog cancel 监听时间
                bbase.rate().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MainActivity.this.finish();
                    }
                });
            }
        }
        // The touch is always passed on, whether or not the dialog appeared.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Captures the workout fragment when it attaches, including one recreated by the fragment
        // manager.
        if (fragment instanceof WorkoutFragment) {
            workoutFragment = (WorkoutFragment) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to tab 0 instead of leaving. Only from tab 0 is the flag
        // cleared and the activity closed.
        if (currentTab != 0) {
            selectTab(0);
            return;
        }
        SharePreUtils.getInstance().putBoolean("APP_OPEN_DIFF_ADVIEW", false);
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. initViews sets bottomBar, which initTabs and selectTab need, and the tabs
        // must exist before SELECT_TAB is applied.
        super.onCreate(savedInstanceState);
        showPermissionDialog();
        initBase();
        initViews();
        initTabs();
        if (getIntent().getIntExtra("SELECT_TAB", -1) >= 0) {
            selectTab(getIntent().getIntExtra("SELECT_TAB", -1));
        }
        checkEnterAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate did not reach registerRefreshReceiver.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on every resume.
        windmillView.startAnimation(windmillAnimation);
        checkSystemTime();
        // Queries the achievement table on each resume.
        if (hasNewAchievement()) {
            bottomBar.a(2);
        }
    }

    /**
     * Returns true at the first achievement with the new tag; an empty table gives false.
     */
    private boolean hasNewAchievement() {
        ArrayList<SMAchievement> achievements = SMDataHelper.getInstance().getDb().query(SMAchievement.class);
        for (SMAchievement achievement : achievements) {
            if (achievement.isNewTag()) {
                return true;
            }
        }
        return false;
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        // This is the action string SettingActivity broadcasts when opened with NEED_REFRESH.
        filter.addAction("REFRESH_FRAGMENT_BROADCAST");
        registerReceiver(refreshReceiver, filter);
    }

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only the workout fragment, and only once it has attached.
            if (intent.getAction().equals("REFRESH_FRAGMENT_BROADCAST")) {
                if (workoutFragment != null) {
                    workoutFragment.refresh();
                }
            }
        }
    }
}
