/*
 * Keeps one process-wide list of "kind:source" entries behind class-level locks. report appends an
 * entry and logs a warning, and stop closes the gate until reset reopens it. clear and
 * finishSession both empty the list, but finishSession first logs the count and the entries.
 */
package daltedex.sevenmins.sport.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Collects the errors reported during one workout session and logs them when it ends. */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static final List<String> reports = new ArrayList<>();
    private static boolean stopped;

    public static synchronized void report(Context context, String kind, String source) {
        // Reports that arrive after stop are dropped without being logged.
        if (stopped) {
            return;
        }
        String entry = kind + ":" + source;
        reports.add(entry);
        Log.w(TAG, "report " + entry);
    }

    /** No more reports are taken until reset. */
    public static synchronized void stop() {
        stopped = true;
    }

    public static synchronized void reset() {
        reports.clear();
        stopped = false;
    }

    public static synchronized void clear() {
        reports.clear();
    }

    public static synchronized void finishSession() {
        Log.i(TAG, "session finished with " + reports.size() + " reports " + reports);
        reports.clear();
    }
}
