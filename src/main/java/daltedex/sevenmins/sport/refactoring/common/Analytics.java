/*
 * Each public method writes an optional debug line to Logcat before recording. The recordEvent,
 * recordEventParams, logEvent, trackEvent and track variants only forward their arguments
 * unchanged to record.
 */
package daltedex.sevenmins.sport.refactoring.common;

import android.util.Log;

import com.daltedex.business.bbase;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry for the app's usage events; every call records through bbase.usage().
 * An event with no value is recorded as a count of 1.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * Off until setDebug(true); it controls only the Logcat output, never whether an event is
     * recorded.
     */
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void record(String event) {
        log(event, 1);
        bbase.usage().record(event, 1);
    }

    public static void record(String event, boolean value) {
        log(event, value);
        bbase.usage().record(event, value);
    }

    public static void record(String event, String value) {
        log(event, value);
        bbase.usage().record(event, value);
    }

    public static void record(String event, Map<String, ?> params) {
        // A null map becomes an empty one, and non-null params are copied into a new
        // HashMap<String, Object>. The recorder therefore always gets a non-null map of that type,
        // and later edits to the caller's map do not reach it.
        Map<String, Object> values = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
        log(event, values);
        bbase.usage().record(event, values);
    }

    public static void recordValue(String event, int value) {
        log(event, value);
        bbase.usage().record(event, value);
    }

    public static void recordEvent(String event) {
        record(event);
    }

    public static void recordEvent(String event, String value) {
        record(event, value);
    }

    public static void recordEvent(String event, Map<String, ?> params) {
        record(event, params);
    }

    public static void recordEventParams(String event, Map<String, ?> params) {
        record(event, params);
    }

    public static void logEvent(String event) {
        record(event);
    }

    public static void logEvent(String event, Map<String, ?> params) {
        record(event, params);
    }

    public static void trackEvent(String event, Map<String, ?> params) {
        record(event, params);
    }

    public static void track(String event, Map<String, ?> params) {
        record(event, params);
    }

    private static void log(String event, Object value) {
        if (debug) {
            // For example, record("e") prints "e = 1".
            Log.d(TAG, event + " = " + value);
        }
    }
}
