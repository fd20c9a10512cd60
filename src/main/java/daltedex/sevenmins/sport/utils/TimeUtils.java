/*
 * Formats millisecond times through a caller's date format and divides longs into int.
 */
package daltedex.sevenmins.sport.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static String formatTime(long timeMillis, SimpleDateFormat format) {
        return format.format(new Date(timeMillis));
    }

    public static int divide(long value, long divisor) {
        // Long division truncates toward zero, so 7999 / 1000 gives 7.
        return (int) (value / divisor);
    }
}
