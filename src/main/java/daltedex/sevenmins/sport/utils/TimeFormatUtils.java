/*
 * Formats a count of seconds as zero-padded minutes and seconds.
 */
package daltedex.sevenmins.sport.utils;

import java.util.Locale;

public class TimeFormatUtils {

    /** Seconds as mm:ss. */
    public static String formatTime(long seconds) {
        // 125 gives "02:05"; 6000 gives "100:00", as minutes are never wrapped into hours.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
