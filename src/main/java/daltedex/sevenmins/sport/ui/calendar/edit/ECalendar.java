package daltedex.sevenmins.sport.ui.calendar.edit;

import java.util.Calendar;

/**
 * One day of the edit calendar (month 1-based), with the data bound to it. Two days are equal
 * when their dates are.
 */
public class ECalendar<T> {

    private final int year;
    private final int month;
    private final int day;
    private boolean currentMonth = true;
    private T data;

    public ECalendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static ECalendar fromTimeInMillis(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return new ECalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static ECalendar today() {
        return fromTimeInMillis(System.currentTimeMillis());
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** The start of this day. */
    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    public boolean isCurrentDay() {
        return equals(today());
    }

    /** Whether the day belongs to the month on show (rather than a neighbouring one). */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ECalendar)) {
            return false;
        }
        ECalendar other = (ECalendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
