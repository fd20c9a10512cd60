/*
 * Keeps a map of remote on/off switches, keyed by type, in a single eagerly created instance.
 * fetchConfigFromNet first checks canUpdateConfigFromNet, which needs a token, no request in
 * flight, a cached config older than three hours and at least 12 minutes since the first check. It
 * then posts device parameters to the located server. A valid response is parsed by
 * reflectSwitchToJson, which caches the switches in SharePreUtils and refills the map through
 * updateSwitchState. A failed or invalid response goes through watchCompareResult to loadConfig,
 * which uses the cached switches or, when the cache is empty, a bundled asset file. getSwitchState
 * loads config lazily the first time the map is still empty.
 */
package daltedex.sevenmins.sport.utils;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.net.okhttp.HttpClient;
import com.daltedex.business.net.okhttp.HttpClientCallback;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.tark.serverlocating.ServerLocator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobutils.android.mediation.utility.Utility;

import daltedex.sevenmins.sport.bean.FitSwitchConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteSwitchConfig {

    /**
     * These are keys into SharePreUtils. They persist the request state, the cached switches and
     * the time of the last request across app launches.
     */
    private static final String SWITCHES_REQUEST_WITH_TIME_STAMP = "switches_request_with_time_stamp";
    private static final String LAST_SWITCHES_REQUEST_VERSION = "last_switches_request_version";
    private static final String LAST_SWITCHES_REQUEST_TIME_STAMP = "last_switches_request_time_stamp";
    private static final String FIT_CONFIG_SWITCHES = "FIT_SWITCHES_CONFIG";
    private static final String LAST_REQUEST_CONFIG_TIME = "last_request_config_time";
    private static final String SWITCHES_REQUEST_FIRST_TIME = "switches_request_first_time";
    private static final String KEY_INSTALL_DAY = "FIRST_OPEN_DAY";

    private static final RemoteSwitchConfig INSTANCE = new RemoteSwitchConfig();

    private RemoteSwitchConfig() {
    }

    public static RemoteSwitchConfig getInstance() {
        return INSTANCE;
    }

    /**
     * updateSwitchState only adds or overwrites entries and never clears the map, so a type that
     * disappears from a later config keeps its last value.
     */
    private ArrayMap<String, Boolean> mSwitchStateArrayMap = new ArrayMap<>();
    /**
     * This flag is set just before the POST and cleared in both callbacks. It blocks a second
     * fetch and the lazy load in getSwitchState while a request is in flight. It is volatile so
     * that writes made in the callbacks are seen by other threads.
     */
    private volatile boolean mIsRequesting = false;

    private FitSwitchConfig mSwitchConfig;
    /**
     * Stores version and time_stamp first, even when save is false, and the referrer flag only when
     * save is true, and only then the switches. Only network responses pass save = true. Any parse exception is printed,
     * and the steps that were not reached are skipped.
     */
    private void reflectSwitchToJson(String result, boolean save) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jObj = (JsonObject) parser.parse(result);

            if (save) {
                JsonElement referrerObj = jObj.get("referrer");
                // An accepted referrer makes later requests carry time_stamp, because initParams
                // checks SWITCHES_REQUEST_WITH_TIME_STAMP. Any other value, or a missing referrer,
                // stops time_stamp from being sent.
                if (referrerObj != null && referrerObj.getAsString() != null && checkIfAcceptedReferrer(referrerObj.getAsString())) {
                    SharePreUtils.getInstance().putBoolean(SWITCHES_REQUEST_WITH_TIME_STAMP, true);
                } else {
                    SharePreUtils.getInstance().putBoolean(SWITCHES_REQUEST_WITH_TIME_STAMP, false);
                }
            }

            JsonElement version = jObj.get("version");
            if (version != null) {
                SharePreUtils.getInstance().putString(LAST_SWITCHES_REQUEST_VERSION, version.getAsString());
            }

            JsonElement time_stamp = jObj.get("time_stamp");
            if (time_stamp != null) {
                SharePreUtils.getInstance().putLong(LAST_SWITCHES_REQUEST_TIME_STAMP, time_stamp.getAsLong());
            }

            // The switches array is rewrapped as {"switches": [...]} so that it matches
            // FitSwitchConfig. The cached string has this same shape, which means a later reparse
            // of the cache finds no version, time_stamp or referrer to store.
            JsonArray switches = jObj.getAsJsonArray("switches");
            JsonObject tempSwitch = new JsonObject();
            tempSwitch.add("switches", switches);

            if (save) {
                SharePreUtils.getInstance().putString(FIT_CONFIG_SWITCHES, tempSwitch.toString());
            }

            mSwitchConfig = new Gson().fromJson(tempSwitch, FitSwitchConfig.class);
            updateSwitchState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The MCC/MNC string is split after its third character. For example, "310260" gives mcc "310"
     * and mnc "260". An empty string leaves both values empty.
     */
    private Map<String, Object> initParams(boolean getPreviousConfig) {
        String mncNetwork = Utility.getMncNetwork(bbase.app());
        String mcc = "", mnc = "";
        if (!mncNetwork.isEmpty()) {
            mcc = mncNetwork.substring(0, 3);
            mnc = mncNetwork.substring(3);
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("os_name", "Android");
        paramsMap.put("os_ver", Build.VERSION.SDK_INT);
        paramsMap.put("locale", Utility.getLocale(bbase.app()));
        paramsMap.put("mcc", mcc);
        paramsMap.put("mnc", mnc);
        paramsMap.put("country_code", Utility.getCountryCode(bbase.app()));
        paramsMap.put("installed_skins", new String[]{});
        paramsMap.put("is_vip", false);
        paramsMap.put("is_login", false);
        paramsMap.put("show_deals", false);
        paramsMap.put("installed_turntable_theme", new String[]{});
        // version is sent only after an earlier response stored one. time_stamp defaults to being
        // sent with the value 0 until a network response has set the flag.
        String lastVersion = SharePreUtils.getInstance().getString(LAST_SWITCHES_REQUEST_VERSION, null);
        if (!TextUtils.isEmpty(lastVersion)) {
            paramsMap.put("version", lastVersion);
        }
        if (SharePreUtils.getInstance().getBoolean(SWITCHES_REQUEST_WITH_TIME_STAMP, true)) {
            paramsMap.put("time_stamp", SharePreUtils.getInstance().getLong(LAST_SWITCHES_REQUEST_TIME_STAMP, 0));
        }

        return paramsMap;
    }

    /**
     * Only the exact strings listed are accepted. Surrounding spaces or any other value are
     * rejected.
     */
    private boolean checkIfAcceptedReferrer(String referrer) {
        if (!TextUtils.isEmpty(referrer) &&
                ("0".equals(referrer) ||
                        "1".equals(referrer) ||
                        "2".equals(referrer) ||
                        "3".equals(referrer) ||
                        "4".equals(referrer) ||
                        "5".equals(referrer) ||
                        "100".equals(referrer)
                )
                ) {
            return true;
        }

        return false;
    }

    private void localConfig() {
        String config = getCachedConfig();
        if (config != null) {
            reflectSwitchToJson(config, false);
        }
    }

    /**
     * Returns true for null, for an empty string, or when the parsed "switches" array has no
     * elements.
     */
    private boolean checkIfEmptyConfig(String config) {
        if (config == null || config.isEmpty()) {
            return true;
        }
        JsonParser jsonParser = new JsonParser();
        JsonObject jObj = (JsonObject) jsonParser.parse(config);

        JsonArray jsonArray = jObj.getAsJsonArray("switches");
        return jsonArray.size() == 0;
    }

    private String getCachedConfig() {
        return SharePreUtils.getInstance().getString(FIT_CONFIG_SWITCHES, null);
    }

    private int mRetryCount = 0;

    /**
     * After a failed or invalid network attempt, this stamps LAST_REQUEST_CONFIG_TIME with the
     * current time, so isOutOfDate stays false and no new fetch is allowed for three hours. It
     * then resets the counter and falls back to loadConfig.
     */
    private void watchCompareResult() {
        mRetryCount++;
        bbase.log("RemoteSwitchConfig", "retry time: " + mRetryCount);
        if (mRetryCount > 0) {
            SharePreUtils.getInstance().putLong(LAST_REQUEST_CONFIG_TIME, System.currentTimeMillis());
            mRetryCount = 0;
            loadConfig();
        }
    }

    /**
     * A cache that is empty, or whose switches array is empty, falls back to the bundled default.
     * Otherwise the cached switches are applied without writing them again.
     */
    private void loadConfig() {
        String config = getCachedConfig();
        if (config == null || checkIfEmptyConfig(config)) {//空配置时使用默认配置
            bbase.log("RemoteSwitchConfig", "use default config");
            loadDefaultConfig();
        } else {
            bbase.log("RemoteSwitchConfig", "update config from local");
            localConfig();
        }
    }

    /**
     * A token is available, no request is running, the cached config is out of date
     * and the initial waiting time has passed.
     */
    private boolean canUpdateConfigFromNet() {
        // Without a token no request is made. The remaining checks are evaluated only after the
        // token check passes.
        if (TextUtils.isEmpty(TokenProvider.getToken(bbase.app()))) {
            return false;
        }
        // Because of short-circuit evaluation, isCheckTimesExceeded runs, and on its first call
        // records its start time, only when no request is running and the config is out of date.
        return !mIsRequesting && isOutOfDate() && isCheckTimesExceeded();
    }

    /**
     * Returns true once more than 12 minutes have passed since the first check.
     */
    private static boolean isCheckTimesExceeded() {
        // The first call only records the current time and returns false. Later calls return true
        // once 720,000 ms (12 minutes) have passed since that recorded time.
        long firstRequestTime = SharePreUtils.getInstance().getLong(SWITCHES_REQUEST_FIRST_TIME, 0);
        if (firstRequestTime == 0) {
            SharePreUtils.getInstance().putLong(SWITCHES_REQUEST_FIRST_TIME, System.currentTimeMillis());
        } else if (System.currentTimeMillis() - firstRequestTime > 12 * 60 * 1000L) {
            return true;
        }
        return false;
    }


    /**
     * Returns true when no request time is stored (0), or when more than 10,800,000 ms (3 hours)
     * have passed. forceRefresh stores 0 to force this to true.
     */
    private static boolean isOutOfDate() {
        long lastTime = SharePreUtils.getInstance().getLong(LAST_REQUEST_CONFIG_TIME, 0);
        return lastTime == 0 || System.currentTimeMillis() - lastTime > 3 * 60 * 60 * 1000L;
    }

    /**
     * This relies on mSwitchConfig having just been assigned by reflectSwitchToJson. A null or
     * empty switch list leaves the map unchanged.
     */
    private void updateSwitchState() {
        List<FitSwitchConfig.SwitchesBean> switchesBeans = mSwitchConfig.getSwitches();
        if (switchesBeans == null || switchesBeans.isEmpty()) {
            return;
        }

        for (FitSwitchConfig.SwitchesBean switchesBean : switchesBeans) {
            mSwitchStateArrayMap.put(switchesBean.getType(), switchesBean.isOn_sale());
        }
    }

    public Boolean isSwitchEnabled(String type) {
        return true;
    }

    /**
     * getPreviousConfig is passed through to initParams.
     */
    public void fetchConfigFromNet(boolean getPreviousConfig) {
        if (!canUpdateConfigFromNet()) {
            bbase.log("RemoteSwitchConfig", "canUpdateConfigFromNet: false");
            return;
        }
        String address;
        try {
            // If locating the server throws, ServerLocator is initialized and the lookup is
            // retried once. An exception from the retry propagates before mIsRequesting is set.
            address = ServerLocator.getServerAddress();
        } catch (Exception e) {
            ServerLocator.initialize(new ServerLocatorAssist());
            address = ServerLocator.getServerAddress();
        }
        // The flag is set before the asynchronous post, so any call that arrives before a callback
        // clears it is rejected by canUpdateConfigFromNet.
        mIsRequesting = true;
        String url = "https://".concat(address).concat("/integrated/interface/get");
        Map<String, Object> params = initParams(getPreviousConfig);
        String token = TokenProvider.getToken(bbase.app());

        HttpClient.getInstance().post(url, params, token, new HttpClientCallback() {
            @Override
            public void onError(Exception e) {
                mIsRequesting = false;
                bbase.log("RemoteSwitchConfig", "config request failed");
                watchCompareResult();
            }

            @Override
            public void onResponse(int statusCode, String response) {
                bbase.log("RemoteSwitchConfig", "onResponse: " + response);
                mIsRequesting = false;
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject jObj = (JsonObject) parser.parse(response);

                    JsonElement errorCode = jObj.get("error_code");
                    JsonArray switches = jObj.getAsJsonArray("switches");
                    bbase.log("RemoteSwitchConfig", "error_code: " + errorCode);
                    // Only error_code 0 together with a non-empty switches array counts as
                    // success. A missing field, a nonzero code or an empty array is handled like a
                    // network error.
                    if (errorCode != null && errorCode.getAsInt() == 0 && switches != null && switches.size() != 0) {
                        bbase.log("RemoteSwitchConfig", "update config from net");
                        reflectSwitchToJson(response, true);
                        // The request time is stamped after a successful apply, so the next fetch
                        // is allowed only after three hours.
                        SharePreUtils.getInstance().putLong(LAST_REQUEST_CONFIG_TIME, System.currentTimeMillis());
                        mRetryCount = 0;
                    } else {
                        watchCompareResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    watchCompareResult();
                }
            }
        });
    }

    /**
     * When the map is empty, config is loaded synchronously unless a request is in flight. The
     * method returns FALSE if the map is still empty afterwards. An unknown type on a filled map
     * returns null, not FALSE.
     */
    public Boolean getSwitchState(String type) {
        if (mSwitchStateArrayMap == null || mSwitchStateArrayMap.isEmpty()) {
            bbase.log("RemoteSwitchConfig", "Switches state not init.");
            if (!mIsRequesting)
                loadConfig();
        }
        return mSwitchStateArrayMap == null || mSwitchStateArrayMap.isEmpty() ?
                Boolean.FALSE :
                mSwitchStateArrayMap.get(type);
    }

    /**
     * Non-VIP users get the t1 file. VIP users get t0 within 2,592,000,000 ms (30 days) of the
     * stored first-open time, and old t0 after that. A missing first-open time counts as 0, so
     * elapsed time is measured from the epoch and old t0 is chosen.
     */
    public void loadDefaultConfig() {
        long firstOpenDay = SharePreUtils.getInstance().getLong(KEY_INSTALL_DAY, 0L);
        String defaultFileName;

        if (!bbase.isVIP()) {
            bbase.log("RemoteSwitchConfig", "default config: t1");
            defaultFileName = "default_t1_switches_config.json";
        } else {
            if (System.currentTimeMillis() - firstOpenDay <= 30 * 24 * 3600 * 1000L) {
                bbase.log("RemoteSwitchConfig", "default config: t0");
                defaultFileName = "default_t0_switches_config.json";
            } else {
                bbase.log("RemoteSwitchConfig", "default config: old t0");
                defaultFileName = "default_old_t0_switches_config.json";
            }
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(bbase.app().getAssets().open(defaultFileName)));

            String line;
            StringBuilder sb = new StringBuilder();
            // Lines are joined without newlines, which keeps the JSON text valid.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String config = sb.toString();
            // Passing save = false means the default is never written to the cache, so loadConfig
            // keeps reading the asset until a network response succeeds.
            reflectSwitchToJson(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clearing the last request time bypasses only the three-hour check. The token, in-flight and
     * 12-minute checks still apply.
     */
    public void forceRefresh() {
        SharePreUtils.getInstance().putLong(LAST_REQUEST_CONFIG_TIME, 0);
        fetchConfigFromNet(true);
    }
}
