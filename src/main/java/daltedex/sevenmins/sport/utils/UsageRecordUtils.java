package daltedex.sevenmins.sport.utils;

import com.daltedex.business.func.noah.usage.UsageManager;

import java.util.HashMap;
import java.util.Map;

public class UsageRecordUtils {

    /** Records event with the page tag and the kind of event added to the given parameters. */
    public static void record(UsageManager usage, String tag, String event, String kind, Map<String, Object> params) {
        Map<String, Object> values = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        values.put("tag", tag);
        values.put("kind", kind);
        usage.record(event, values);
    }
}
