// Stand-in for the unavailable usage SDK's public recorder: same store as the facade.
package com.daltedex.usage;

import java.util.HashMap;

public class UsageRecorder {
    public static void record(String type, String path, HashMap<String, Object> values) {
        f.a(type, path, values);
    }
}
