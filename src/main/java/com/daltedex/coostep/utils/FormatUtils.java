package com.daltedex.coostep.utils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Texts of the step screens.
 */
public class FormatUtils {

    public static String getTodayDate() {
        return DateHelper.getTodayDate();
    }

    /** A record date shown as e.g. "Mar 5"; an unreadable date is shown as it is. */
    public static CharSequence formatDate(String recordDate) {
        try {
            return new SimpleDateFormat("MMM d", Locale.getDefault())
                    .format(new SimpleDateFormat(DateHelper.DATE_PATTERN, Locale.US).parse(recordDate));
        } catch (ParseException e) {
            return recordDate;
        }
    }

    /** Steps with grouping, e.g. 12345 gives "12,345". */
    public static String formatSteps(int steps) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(steps);
    }
}
