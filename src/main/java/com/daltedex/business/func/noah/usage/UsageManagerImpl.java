/*
 * Implements UsageManager as a single instance that forwards every record, recordByType,
 * recordNoFireBase and send call to UsageDataCollector, and adds ad-place events and two app-open
 * reports. registerInstance creates the instance and stores it in bbase.Ext. Both open reports go
 * through openRecordMethod, which builds an ActiveInfo and passes it with a listener to
 * ActiveStatistic.report. Each listener stores a marker on success so later calls can skip the
 * report, and on token or server errors it schedules a token check one second later.
 */
package com.daltedex.business.func.noah.usage;

import android.content.Context;
import android.os.Handler;

import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.tark.active_statistic.ActiveInfo;
import com.daltedex.tark.active_statistic.ActiveStatistic;
import com.daltedex.tark.active_statistic.IActiveListener;
import com.daltedex.tark.identifier.PermernentIdentifier;
import com.daltedex.tark.serverlocating.ServerLocator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public final class UsageManagerImpl implements UsageManager {
    final static String TAG = "UsageManagerImpl";


    /**
     * Volatile so the double-checked locking in registerInstance does not publish a partly built
     * instance to another thread.
     */
    private static volatile UsageManagerImpl instance;
    private static final Object lock = new Object();

    private UsageManagerImpl() {
    }

    /**
     * Can be called repeatedly: later calls reuse the same instance but still store it in
     * bbase.Ext again.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UsageManagerImpl();
                }
            }
        }

        bbase.Ext.setUsageManager(instance);
    }

    /**
     * Each adapter fetches UsageDataCollector.getInstance() per call, and the first such call
     * builds the collector and reads its flags from the account config.
     */
    @Override
    public void record(String path, double value) {
        UsageDataCollector.getInstance().record(path, value);
    }

    @Override
    public void record(String path, float value) {
        UsageDataCollector.getInstance().record(path, value);
    }

    @Override
    public void record(String path, int value) {
        UsageDataCollector.getInstance().record(path, value);
    }

    @Override
    public void record(String path, long value) {
        UsageDataCollector.getInstance().record(path, value);
    }

    @Override
    public void record(String path, String value) {
        UsageDataCollector.getInstance().record(path,value);
    }

    @Override
    public void record(String path, Map<String, Object> value) {
        UsageDataCollector.getInstance().record(path, value);
    }

    @Override
    public void record(String path, boolean value) {
        UsageDataCollector.getInstance().record(path, value);
    }

    /**
     * Goes through the boolean overload, so the value reaches the collector as the string "true".
     */
    @Override
    public void record(String path) {
        record(path, true);
    }

    @Override
    public void recordADFeaturePv(int adPlace) {
        // The path comes from UsageConst with the place number as a string (place 3 passes "3"),
        // and the value is the name from bbase.abtest().getAbtestAttr().
        record(UsageConst.AD_FEATURE_PV(String.valueOf(adPlace)), bbase.abtest().getAbtestAttr().getName());
    }

    @Override
    public void recordADClick(int adPlace) {
        record(UsageConst.AD_CLICK(String.valueOf(adPlace)), bbase.abtest().getAbtestAttr().getName());
    }

    @Override
    public void recordForAppsflyer(String event) {
        // Forwarded only when the account config enables it; otherwise the event is dropped.
        if (bbase.account().getInit().isAppsflyer()) {
            bbase.appsflyer().trackEvent(event);
        }
    }

    @Override
    public void recordByType(String usageType, String path, double value) {
        UsageDataCollector.getInstance().recordByType(usageType, path, value);
    }

    @Override
    public void recordByType(String usageType, String path, float value) {
        UsageDataCollector.getInstance().recordByType(usageType, path, value);
    }

    @Override
    public void recordByType(String usageType, String path, int value) {
        UsageDataCollector.getInstance().recordByType(usageType, path, value);
    }

    @Override
    public void recordByType(String usageType, String path, long value) {
        UsageDataCollector.getInstance().recordByType(usageType, path, value);
    }

    @Override
    public void recordByType(String usageType, String path, String value) {
        UsageDataCollector.getInstance().recordByType(usageType, path, value);
    }

    @Override
    public void recordByType(String usageType, String path, Map<String, Object> value) {
        UsageDataCollector.getInstance().recordByType(usageType, path, value);
    }

    @Override
    public void recordByType(String usageType, String path, boolean value) {
        UsageDataCollector.getInstance().recordByType(usageType, path, value);
    }

    @Override
    public void recordNoFireBase(String path, double value) {
        UsageDataCollector.getInstance().recordNoFireBase(path, value);
    }

    @Override
    public void recordNoFireBase(String path, float value) {
        UsageDataCollector.getInstance().recordNoFireBase(path, value);
    }

    @Override
    public void recordNoFireBase(String path, int value) {
        UsageDataCollector.getInstance().recordNoFireBase(path, value);
    }

    @Override
    public void recordNoFireBase(String path, long value) {
        UsageDataCollector.getInstance().recordNoFireBase(path, value);
    }

    @Override
    public void recordNoFireBase(String path, String value) {
        UsageDataCollector.getInstance().recordNoFireBase(path, value);
    }

    @Override
    public void recordNoFireBase(String path, Map<String, Object> value) {
        UsageDataCollector.getInstance().recordNoFireBase(path, value);
    }

    @Override
    public void recordNoFireBase(String path, boolean value) {
        UsageDataCollector.getInstance().recordNoFireBase(path, value);
    }

    @Override
    public void send() {
        UsageDataCollector.getInstance().send();
    }

    /**
     * Stores the epoch-millisecond time of the last successful openActiveRecord report.
     */
    public static final String KEY_LAST_ACTIVE_TIME = "last_active_time_millis";
    /**
     * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
     */
    public static final int ACTIVE_THRESHOLD = 2 * 60 * 1000;


    @Override
    public void openActiveRecord() {
        // With nothing stored, lastTime is 0, so deltaTime equals the current epoch time and the
        // report is sent.
        long lastTime = SharePreUtils.getInstance().getLong(KEY_LAST_ACTIVE_TIME, 0);
        long deltaTime = System.currentTimeMillis() - lastTime;
        // Math.abs also lets through a stored time more than two minutes ahead of the clock. For
        // example, a last success at T and a call at T + 90000 gives 90000, which is not above
        // 120000, so nothing is sent; at T + 150000 the report goes out.
        if (Math.abs(deltaTime) > ACTIVE_THRESHOLD) {
            // Here activate runs only when the two-minute check passes, whereas
            // openActiveRecordByDay calls it on every invocation.
            if (bbase.account().getInit().isAppsflyer()) {
                bbase.appsflyer().activate();
            }

            openRecordMethod(new IActiveListener() {
                @Override
                public void onActiveSuccess() {
                    bbase.logi("openActiveRecord -> record over");
                    // The time is written only on success, so after a failed report the next call
                    // sends again without waiting.
                    SharePreUtils.getInstance().putLong(KEY_LAST_ACTIVE_TIME, System.currentTimeMillis());
                }

                @Override
                public void onTokenInvalidate() {
                    // new Handler() binds to the looper of the thread running this callback. The
                    // check one second later is skipped while an activation is already in
                    // progress.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!Activator.getInstance(bbase.app()).isActivating()) {
                                TokenProvider.checkToken(bbase.app());
                            }
                        }
                    }, 1000);
                    bbase.logi("openActiveRecord -> onTokenInvalidate");
                }

                @Override
                public void onServerError(String msg) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!Activator.getInstance(bbase.app()).isActivating()) {
                                TokenProvider.checkToken(bbase.app());
                            }
                        }
                    }, 1000);
                    bbase.logi("openActiveRecord -> onServerError ->" + msg);
                }
            });
        }
    }

    /**
     * Set while a daily report is in flight so repeat calls return early; each path of
     * activeAction clears it again, either at once or in a listener callback.
     */
    private boolean isActiveRequesting = false;

    @Override
    public void openActiveRecordByDay() {
        // Runs before the in-flight check, so it happens on every call even when the report is
        // skipped.
        if (bbase.account().getInit().isAppsflyer()) {
            bbase.appsflyer().activate();
        }
        if (isActiveRequesting)
            return;
        isActiveRequesting = true;
        activeAction();
    }

    private void activeAction() {

        // SimpleDateFormat uses the default time zone, so the day changes at local midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        final String date = simpleDateFormat.format(new Date());
        // Holds the last day a report succeeded; equal strings mean today is already reported.
        String lastActiveDate = SharePreUtils.getInstance().getString("open_active_day", "00000000");
        if (!lastActiveDate.equals(date)) {
            bbase.logi("openActiveRecordByDay -> record send");
            openRecordMethod(new IActiveListener() {
                @Override
                public void onActiveSuccess() {
                    isActiveRequesting = false;
                    bbase.logi("openActiveRecordByDay -> record over");
                    // The day is saved before the USER_ACTIVE record, so it stays written even if
                    // that record throws.
                    SharePreUtils.getInstance().setStringValue("open_active_day", date);
                    bbase.usage().record("USER_ACTIVE", bbase.abtest().getAbtestAttr().getName());
                }

                @Override
                public void onTokenInvalidate() {
                    // Clearing the flag on failure lets the next call retry on the same day.
                    isActiveRequesting = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!Activator.getInstance(bbase.app()).isActivating()) {
                                TokenProvider.checkToken(bbase.app());
                            }
                        }
                    }, 1000);
                    bbase.logi("openActiveRecordByDay -> onTokenInvalidate");
                }

                @Override
                public void onServerError(String msg) {
                    isActiveRequesting = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!Activator.getInstance(bbase.app()).isActivating()) {
                                TokenProvider.checkToken(bbase.app());
                            }
                        }
                    }, 1000);
                    bbase.logi("openActiveRecordByDay -> onServerError ->" + msg);
                }
            });
        } else {
            // The day is already reported and no request was started, so the flag is cleared at
            // once.
            isActiveRequesting = false;
            bbase.logi("openActiveRecordByDay->" + date + "\nlocal:" + SharePreUtils.getInstance().getString("open_active_day", "00000000"));
        }
    }

    /**
     * The getters read app-wide state each time they are called rather than capturing values now.
     */
    private void openRecordMethod(IActiveListener iActiveListener) {
        ActiveInfo activeInfo = new ActiveInfo() {
            @Override
            public Context getApplicationContext() {
                return bbase.app();
            }

            @Override
            public String getChannelCode() {
                return bbase.Ext.getChannelCode();
            }

            @Override
            public String getIdentifier() {
                return PermernentIdentifier.get(bbase.app());
            }

            @Override
            public String getRecommendChannelCode() {
                return bbase.Ext.getRecommendChannelCode();
            }

            @Override
            public String getReferrer() {
                return null;
            }

            @Override
            public String getServerAddress() {
                // If the first lookup throws, ServerLocator is initialized with
                // ServerLocatorAssist and asked once more; an exception from that second lookup is
                // not caught.
                String severAddress;
                try {
                    severAddress = ServerLocator.getServerAddress();
                } catch (Exception e) {
                    ServerLocator.initialize(new ServerLocatorAssist());
                    severAddress = ServerLocator.getServerAddress();
                    e.printStackTrace();
                }
                bbase.logw("ServerLocator.getCDNServerAddress()->active->" + severAddress);
                return severAddress;
            }

            @Override
            public String getToken() {
                return TokenProvider.getToken(bbase.app());
            }

        };

        ActiveStatistic.report(activeInfo, iActiveListener);
    }

    @Override
    public void doTest() {

    }
}
