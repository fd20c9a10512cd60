package daltedex.sevenmins.sport.utils;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.model.SMRecord;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads challenge ids ("classic_stage_3_1512345678000": stage 3, started at that time) and the
 * record days ("yyyy/MM/dd") the track charts group by day, week and month.
 */
public class ChallengeIdParser {

    private static final String STAGE = "_stage_";

    /** Zero-based stage of a challenge id, or -1. */
    public static int getStageIndex(String id) {
        String[] parts = stageParts(id);
        try {
            return parts == null ? -1 : Integer.parseInt(parts[0]) - 1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The time stamp after the stage number of a challenge id, or -1. */
    public static long getTimestamp(String id) {
        String[] parts = stageParts(id);
        try {
            return parts == null || parts.length < 2 ? -1 : Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String[] stageParts(String id) {
        int at = id == null ? -1 : id.indexOf(STAGE);
        return at < 0 ? null : id.substring(at + STAGE.length()).split("_");
    }

    private static DateFormat dayFormat() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    }

    private static Calendar parseDay(String day) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dayFormat().parse(day));
        } catch (ParseException | NullPointerException e) {
            cal.setTimeInMillis(0);
        }
        return cal;
    }

    /** A record day written with or without leading zeros, as "yyyy/MM/dd". */
    public static String normalizeDay(String day) {
        try {
            return dayFormat().format(dayFormat().parse(day));
        } catch (ParseException | NullPointerException e) {
            return day == null ? "" : day;
        }
    }

    /**
     * Every day from the first recorded day up to today (just today without records); none when
     * the clock stands before the first record.
     */
    public static String[] getRecentDays() {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        for (SMRecord record : TrackDataUtils.toRecordList(ExerciseRecordRepository.getRecordDao().queryAll())) {
            day = parseDay(normalizeDay(record.getCurrentDay()));
            break;
        }
        List<String> days = new ArrayList<>();
        DateFormat format = dayFormat();
        String last = format.format(today.getTime());
        for (String current = format.format(day.getTime()); current.compareTo(last) <= 0;
             current = format.format(day.getTime())) {
            days.add(current);
            day.add(Calendar.DATE, 1);
        }
        return days.toArray(new String[0]);
    }

    /** "MM/dd" of a record day. */
    public static String getDayLabel(String day) {
        return new SimpleDateFormat("MM/dd", Locale.US).format(parseDay(normalizeDay(day)).getTime());
    }

    public static String getDayTitle(String dayLabel) {
        return dayLabel;
    }

    /** Short month name of a "yyyy/MM" key. */
    public static String getMonthLabel(String yearMonth) {
        try {
            Date date = new SimpleDateFormat("yyyy/MM", Locale.US).parse(yearMonth);
            return new SimpleDateFormat("MMM", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return yearMonth;
        }
    }

    public static String getMonthTitle(String monthLabel) {
        return monthLabel;
    }

    /** Short name of month 1..12. */
    public static String getMonthName(int month) {
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths()[month - 1];
    }

    public static boolean isSameWeek(String day1, String day2) {
        return getWeekStart(day1).equals(getWeekStart(day2));
    }

    public static String getWeekStart(String day) {
        Calendar cal = parseDay(normalizeDay(day));
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return dayFormat().format(cal.getTime());
    }

    public static String getWeekEnd(String day) {
        Calendar cal = parseDay(getWeekStart(day));
        cal.add(Calendar.DATE, 6);
        return dayFormat().format(cal.getTime());
    }

    /** "MM/dd-MM/dd" of a "yyyy/MM/dd-yyyy/MM/dd" range. */
    public static String getWeekLabel(String range) {
        String[] ends = range.split("-");
        return ends.length < 2 ? range : getDayLabel(ends[0]) + "-" + getDayLabel(ends[1]);
    }
}
