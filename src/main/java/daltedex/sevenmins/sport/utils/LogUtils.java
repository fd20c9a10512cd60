/*
 * Pairs start and end calls by key in a map guarded by the instance lock. end removes the start
 * mark and passes id, source, success, error and duration to the usage recorder. The three pairs
 * of alias methods all forward to start and end.
 */
package daltedex.sevenmins.sport.utils;

import com.daltedex.business.bbase;

import java.util.HashMap;
import java.util.Map;

/**
 * Times image loads: a start mark per key, and on the result the duration is recorded with the
 * outcome. Callers reach the one tracker as Companion, INSTANCE or imageTracker.
 */
public class LogUtils {

    public static final LogUtils imageTracker = new LogUtils();
    public static final LogUtils Companion = imageTracker;
    public static final LogUtils INSTANCE = imageTracker;

    /**
     * Pending start marks, one per key; a second start for the same key overwrites the earlier
     * mark.
     */
    private final Map<String, Long> startTimes = new HashMap<>();

    public synchronized void start(String key) {
        startTimes.put(key, System.currentTimeMillis());
    }

    public synchronized void end(String key, boolean success, String id, String source, String error) {
        Long startTime = startTimes.remove(key);
        Map<String, Object> values = new HashMap<>();
        values.put("id", id);
        values.put("source", source);
        values.put("success", success);
        values.put("error", error);
        // The duration is -1 when end has no matching start, including a second end for the same
        // key, because the first end already removed the mark.
        values.put("duration", startTime == null ? -1 : System.currentTimeMillis() - startTime);
        bbase.usage().record("IMAGE_LOAD_RESULT", values);
    }

    public void startLoad(String key) {
        start(key);
    }

    public void endLoad(String key, boolean success, String id, String source, String error) {
        end(key, success, id, source, error);
    }

    public void markImageLoadStart(String key) {
        start(key);
    }

    public void reportImageLoad(String key, boolean success, String id, String source, String error) {
        end(key, success, id, source, error);
    }

    public void onLoadStart(String key) {
        start(key);
    }

    public void onLoadResult(String key, boolean success, String id, String source, String error) {
        end(key, success, id, source, error);
    }
}
