/*
 * Pairs each start event with its result event through START_TIMES, a shared map from a prefixed
 * key to the start time on the elapsed-realtime clock. A start stores the time under "page_" or
 * "request_" plus the name and records a start event. The matching result removes that entry and
 * records the milliseconds since the start, or -1 when no start was stored. A second start before
 * a result replaces the earlier time.
 */
package daltedex.sevenmins.sport.refactoring.domain.logic.usage;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import daltedex.sevenmins.sport.refactoring.common.Analytics;

/**
 * Records how long a page takes to show its data and how its data requests end.
 */
public class UsageLogger {

    private static final Map<String, Long> START_TIMES = new HashMap<>();

    public static void logPageStart(String page) {
        // The prefix keeps a page and a request with the same name from overwriting each other's
        // start time.
        START_TIMES.put("page_" + page, SystemClock.elapsedRealtime());
        Analytics.record("page_load_start", page);
    }

    public static void logRequestStart(String source) {
        START_TIMES.put("request_" + source, SystemClock.elapsedRealtime());
        Analytics.record("page_request_start", source);
    }

    /**
     * Only the first result after a start carries the time taken.
     */
    public static void logPageResult(String page, boolean success, boolean fromCache) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("success", success);
        params.put("from_cache", fromCache);
        params.put("cost", takeCost("page_" + page));
        Analytics.record("page_load_result", params);
    }

    public static void logResult(String source, boolean success) {
        Map<String, Object> params = new HashMap<>();
        params.put("source", source);
        params.put("success", success);
        params.put("cost", takeCost("request_" + source));
        Analytics.record("page_request_result", params);
    }

    private static long takeCost(String key) {
        Long start = START_TIMES.remove(key);
        // The elapsed-realtime clock does not move when the wall clock is changed. Example: a
        // start at 10000 ms and a result at 10450 ms give a cost of 450; a second result for the
        // same key finds no entry and gives -1.
        return start == null ? -1 : SystemClock.elapsedRealtime() - start;
    }
}
