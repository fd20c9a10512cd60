/*
 * Logs at info level after String.format, and logs exceptions as warnings under the tag ezalter.
 */
package com.daltedex.ezalter;

import android.util.Log;

/**
 * Formatted logging.
 */
class TLog {
    static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    static void printStackTrace(Exception e) {
        Log.w("ezalter", e);
    }
}
