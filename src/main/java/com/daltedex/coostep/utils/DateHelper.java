/*
 * Formats dates as yyyy-MM-dd with US locale digits.
 */
package com.daltedex.coostep.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of step records, as "yyyy-MM-dd".
 */
public class DateHelper {

    /**
     * FormatUtils and StepDataHelper parse stored record dates with this same pattern, so changing
     * it changes how those dates are read.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static String getTodayDate() {
        return format(new Date());
    }

    public static String format(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }
}
