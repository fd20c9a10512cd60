/*
 * Compares and counts calendar days in the device's default time zone by first cutting each
 * millisecond time back to local midnight.
 */
package daltedex.sevenmins.sport.utils;

import java.util.Calendar;

public class DateUtils {

    private static final long DAY_MS = 24 * 3600 * 1000L;

    public static long toDayStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        return toDayStart(time1) == toDayStart(time2);
    }

    /** Whole calendar days from time1 to time2 (negative when time2 is earlier). */
    public static int daysBetween(long time1, long time2) {
        // Rounding absorbs daylight-saving shifts: a day that lasts 23 hours gives 23/24 ≈ 0.96,
        // which rounds to 1 rather than truncating to 0.
        return (int) Math.round((toDayStart(time2) - toDayStart(time1)) / (double) DAY_MS);
    }
}
