// Stand-in for the unavailable usage SDK's facade (obfuscated name f). No usage server is
// reachable: records are held and written to the log when sent.
package com.daltedex.usage;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class f {
    private static final String TAG = "Usage";
    private static final List<String> sPending = new ArrayList<>();
    private static b sAssist;

    /** Starts the SDK with the app's assist. */
    public static void a(b assist) {
        sAssist = assist;
    }

    /** Records one event of the given usage type. */
    public static synchronized void a(String type, String path, Map<String, Object> values) {
        sPending.add(type + " " + path + " " + values);
    }

    /** Sends the held records. */
    public static synchronized void a(boolean force) {
        for (String record : sPending) {
            Log.i(TAG, record);
        }
        sPending.clear();
    }
}
