/*
 * Builds usage events for HTTP results, prefetch diversion, database exceptions, procedure timings
 * and periodic config updates, and hands each one to UsageRecorder under one usage type and a path
 * prefix. Every record method starts from prepareValueDict, adds its own keys, and passes the map
 * to recordUsage. prepareValueDict reads the process id and start time that initialize stores. If
 * initialize was never called, process_id stays -1 and uptime becomes the current epoch millis
 * plus one.
 */
package com.daltedex.ezalter;

import android.os.Process;
import android.text.TextUtils;

import com.daltedex.usage.UsageRecorder;

import java.util.HashMap;

class UsageUtils {
    private static final String TAG = "UsageUtils";
    private static final String BASE_PATH = "/COMMERCIAL/EZALTER/";
    private static final String USAGE_TYPE_EZALTER = "usage_ezalter";

    /**
     * Shared state set once by initialize and read by prepareValueDict on every event.
     */
    private static int sProcessID = -1;
    private static long sProcessStartTimestamp = -1;
    private static boolean sIsInitialized = false;

    /**
     * Only the first call takes effect, so later calls keep the original pid and start time.
     */
    static void initialize() {
        if (!sIsInitialized) {
            sProcessID = Process.myPid();
            sProcessStartTimestamp = System.currentTimeMillis();
            sIsInitialized = true;
        }
    }

    /**
     * Reads the result's getters and fields directly, so a null result throws before anything is
     * recorded.
     */
    static void recordHTTPServiceResult(HTTPServiceResult result) {
        HashMap<String, Object> values = prepareValueDict();
        values.put("procedure_name", result.getType());
        values.put("request_sequence", result.getSequence());
        values.put("http_code", result.httpResponseCode);
        values.put("RESULT_CODE", result.resultCode);
        values.put("time_cost", result.timeCost);
        values.put("err_msg", result.errorMessage);
        values.put("server_address", result.serverAddress);
        values.put("network_status", result.networkStatus);

        recordUsage("HTTP_SERVICE", values);
    }

    static void recordTriggerDiversionAfterPrefetch() {
        HashMap<String, Object> values = prepareValueDict();
        values.put("occasion", "trigger_after_prefetch");

        recordUsage("prefetch_result", values);
    }

    static void recordDatabaseException(final String procedureName, final String reason) {
        HashMap<String, Object> values = prepareValueDict();
        values.put("procedure_name", procedureName);
        values.put("reason", reason);

        recordUsage("SQLITE_EXCEPTION", values);
    }

    static void recordProcedureTimeCost(String table, long timeCostInMillis) {
        HashMap<String, Object> values = prepareValueDict();
        values.put("procedure_name", table);
        values.put("time_cost", timeCostInMillis);

        recordUsage("PROCEDURE_TIME_COST", values);
    }

    static void recordPeriodicallyUpdateStatus(String status, long postponeActualInterval,
            long postponeSettings, long lastUpdateInterval) {
        HashMap<String, Object> values = prepareValueDict();
        values.put("status", status);
        values.put("postpone_actual_interval", postponeActualInterval);
        values.put("postpone_settings", postponeSettings);
        values.put("last_update_interval", lastUpdateInterval);

        recordUsage("periodic_config_update", values);
    }

    /**
     * Adds the keys common to every event. Uptime is now minus the start time: started at 1000 and
     * called at 4500 gives 3500.
     */
    private static HashMap<String, Object> prepareValueDict() {
        HashMap<String, Object> values = new HashMap<>();
        values.put("process_id", sProcessID);
        values.put("sdk_version", "1.2.11");
        values.put("uptime", System.currentTimeMillis() - sProcessStartTimestamp);
        return values;
    }

    private static void recordUsage(String path, HashMap<String, Object> values) {
        // Maps from prepareValueDict already hold three keys, so for this class's callers only an
        // empty path would stop here.
        if (TextUtils.isEmpty(path) || values == null || values.size() == 0) {
            return;
        }

        TLog.i(TAG, "recordUsage: path=[%s], values=[%s]", path, values.toString());

        try {
            // The full path is the prefix plus the event name, for example
            // "/COMMERCIAL/EZALTER/HTTP_SERVICE".
            UsageRecorder.record(USAGE_TYPE_EZALTER, BASE_PATH + path, values);
        } catch (Exception exception) {
            TLog.printStackTrace(exception);
        }
    }
}
