package daltedex.sevenmins.sport.ui.calendar;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/**
 * Day arithmetic for the habit calendar, in the default time zone.
 */
public class Util {

    /** A calendar at the start (00:00:00.000) of the day holding timeInMillis. */
    public static Calendar getEraseCalendar(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The start of the day holding timeInMillis. */
    public static long getEraseTime(long timeInMillis) {
        return getEraseCalendar(timeInMillis).getTimeInMillis();
    }

    /** The start of today. */
    public static Calendar getTodayCalendar() {
        return getEraseCalendar(System.currentTimeMillis());
    }

    /**
     * The runs of consecutive days among the given times, oldest run first, each as (first day,
     * last day) at the start of those days. Several times on one day count as that day once.
     */
    public static List<Pair<Long, Long>> getSerialDays(List<Long> times) {
        TreeSet<Long> days = new TreeSet<>();
        for (Long time : times) {
            days.add(getEraseTime(time));
        }
        List<Pair<Long, Long>> runs = new ArrayList<>();
        Long start = null;
        Long end = null;
        for (Long day : days) {
            if (end != null && dayAfter(end) == day) {
                end = day;
            } else {
                if (start != null) {
                    runs.add(new Pair<>(start, end));
                }
                start = day;
                end = day;
            }
        }
        if (start != null) {
            runs.add(new Pair<>(start, end));
        }
        return runs;
    }

    /** The number of days in each run, in the same order. */
    public static List<Integer> getCountDays(List<Pair<Long, Long>> serialDays) {
        List<Integer> counts = new ArrayList<>();
        for (Pair<Long, Long> run : serialDays) {
            int count = 1;
            for (long day = run.first; day < run.second; day = dayAfter(day)) {
                count++;
            }
            counts.add(count);
        }
        return counts;
    }

    private static long dayAfter(long dayStart) {
        Calendar calendar = getEraseCalendar(dayStart);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }
}
