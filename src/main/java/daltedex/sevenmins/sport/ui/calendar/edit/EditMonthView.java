/*
 * Lays out a 42-day grid starting on the Sunday on or before the 1st of the month, and draws each
 * cell through four hooks in a fixed order. Cells outside the month are flagged through
 * setCurrentMonth.
 */
package daltedex.sevenmins.sport.ui.calendar.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * Six weeks (Sunday first) around one month; days of the neighbouring months are not of the
 * current month. Each cell is drawn as selection, scheme, decoration and text.
 */
public abstract class EditMonthView extends EditDayView {

    private int year;
    private int month;

    public EditMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts on today's month; the host may move it later with setMonth.
        ECalendar today = ECalendar.today();
        setMonth(today.getYear(), today.getMonth());
    }

    /** Shows the given month (1-based). */
    public void setMonth(int year, int month) {
        this.year = year;
        this.month = month;
        days.clear();
        Calendar calendar = Calendar.getInstance();
        // clear drops the time fields, so each cell's millis is a day start.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK counts from SUNDAY = 1: a 1st on a Wednesday (4) steps back 3 days, and a
        // 1st on a Sunday stays put.
        calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        // Six weeks cover any month: a 31-day month whose 1st is a Saturday needs all six rows.
        for (int i = 0; i < 42; i++) {
            ECalendar day = ECalendar.fromTimeInMillis(calendar.getTimeInMillis());
            // The month is 1-based both in ECalendar and in this field.
            day.setCurrentMonth(day.getMonth() == month);
            days.add(day);
            calendar.add(Calendar.DATE, 1);
        }
        invalidate();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    protected abstract boolean onDrawSelected(Canvas canvas, ECalendar calendar, int x, int y, int index, boolean hasScheme);

    protected abstract void onDrawDecoration(Canvas canvas, ECalendar calendar, int x, int y, int index);

    protected abstract void onDrawScheme(Canvas canvas, ECalendar calendar, int x, int y, int index);

    protected abstract void onDrawText(Canvas canvas, ECalendar calendar, int x, int y, int index, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        onPrepareDraw();
        for (int i = 0; i < days.size(); i++) {
            ECalendar calendar = days.get(i);
            int x = (i % 7) * itemWidth;
            int y = (i / 7) * itemHeight;
            // hasScheme means the day appears in either achievement list, matched by date.
            boolean hasScheme = getCompleteDays().contains(calendar) || getUncompleteDays().contains(calendar);
            boolean isSelected = calendar.equals(delegate.selectedCalendar);
            // A selected cell gets the scheme only if onDrawSelected returns true; unselected
            // cells always get it, and text is drawn last, on top.
            boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, y, i, hasScheme);
            if (drawScheme) {
                onDrawScheme(canvas, calendar, x, y, i);
            }
            onDrawDecoration(canvas, calendar, x, y, i);
            onDrawText(canvas, calendar, x, y, i, hasScheme, isSelected);
        }
    }
}
