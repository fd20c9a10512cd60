/*
 * Every query reloads all records through toRecordList, which drops null records and records
 * without a day, then sorts by normalized day and end time. The day, week and month filters then
 * match normalized "yyyy/MM/dd" strings. Week and month bounds come from ChallengeIdParser and
 * Calendar, and the range check compares the strings directly.
 */
package daltedex.sevenmins.sport.utils;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.model.SMRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The workout records of the track tab, oldest first, for a day, a week, a month or all time. */
public class TrackDataUtils {

    /** The stored day format of a record ("yyyy/MM/dd"). */
    public static DateFormat getDayFormat() {
        // Returns a new instance on each call; SimpleDateFormat holds mutable state and must not
        // be shared across threads.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    }

    /** The records with a day, ordered by day then end time, so a day's records sit together. */
    public static ArrayList<SMRecord> toRecordList(List<SMRecord> records) {
        ArrayList<SMRecord> list = new ArrayList<>();
        if (records != null) {
            for (SMRecord record : records) {
                if (record != null && record.getCurrentDay() != null) {
                    list.add(record);
                }
            }
        }
        Collections.sort(list, new Comparator<SMRecord>() {
            @Override
            public int compare(SMRecord a, SMRecord b) {
                // Days are normalized before comparing, so an unpadded stored day sorts together
                // with its padded form; ties fall back to end time.
                int byDay = ChallengeIdParser.normalizeDay(a.getCurrentDay())
                        .compareTo(ChallengeIdParser.normalizeDay(b.getCurrentDay()));
                return byDay != 0 ? byDay : Long.compare(a.getEndTime(), b.getEndTime());
            }
        });
        return list;
    }

    public static ArrayList<SMRecord> getAllRecords() {
        return toRecordList(ExerciseRecordRepository.getRecordDao().queryAll());
    }

    public static ArrayList<SMRecord> getDayRecords(String day) {
        String wanted = ChallengeIdParser.normalizeDay(day);
        ArrayList<SMRecord> result = new ArrayList<>();
        for (SMRecord record : getAllRecords()) {
            if (ChallengeIdParser.normalizeDay(record.getCurrentDay()).equals(wanted)) {
                result.add(record);
            }
        }
        return result;
    }

    /** Records of the calendar week holding time. */
    public static ArrayList<SMRecord> getWeekRecords(long time) {
        // DateFormat.format accepts the long as a Number, which gives the local day that holds
        // time.
        String day = getDayFormat().format(time);
        return between(ChallengeIdParser.getWeekStart(day), ChallengeIdParser.getWeekEnd(day));
    }

    /** Records of the calendar month holding time. */
    public static ArrayList<SMRecord> getMonthRecords(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        String first = getDayFormat().format(cal.getTime());
        // After moving to day 1, getActualMaximum gives that month's length, such as 29 for a
        // leap-year February.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return between(first, getDayFormat().format(cal.getTime()));
    }

    private static ArrayList<SMRecord> between(String firstDay, String lastDay) {
        ArrayList<SMRecord> result = new ArrayList<>();
        for (SMRecord record : getAllRecords()) {
            String day = ChallengeIdParser.normalizeDay(record.getCurrentDay());
            // String comparison works as date order because every part is zero-padded: month "09"
            // sorts before "10", where an unpadded "9" would not. Both bounds are inclusive.
            if (day.compareTo(firstDay) >= 0 && day.compareTo(lastDay) <= 0) {
                result.add(record);
            }
        }
        return result;
    }
}
