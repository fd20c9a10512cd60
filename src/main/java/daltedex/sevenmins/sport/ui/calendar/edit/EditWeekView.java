/*
 * Fills seven cells from the Sunday on or before a given day and draws them in one row, using the
 * same four-hook order as the month grid but without a cell index.
 */
package daltedex.sevenmins.sport.ui.calendar.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * One week (Sunday first) of the edit calendar in a single row. Each cell is drawn as selection,
 * scheme, decoration and text.
 */
public abstract class EditWeekView extends EditDayView {

    public EditWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts on the week holding today.
        setWeek(ECalendar.today());
    }

    /** Shows the week holding the given day. */
    public void setWeek(ECalendar anyDay) {
        days.clear();
        Calendar calendar = Calendar.getInstance();
        // anyDay's millis is its day start, so every cell is a day start too.
        calendar.setTimeInMillis(anyDay.getTimeInMillis());
        // Steps back to Sunday: a Tuesday (3) moves back 2 days, and a Sunday stays put.
        calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 7; i++) {
            // currentMonth is never set here, so every cell keeps the default true, even across a
            // month end.
            days.add(ECalendar.fromTimeInMillis(calendar.getTimeInMillis()));
            calendar.add(Calendar.DATE, 1);
        }
        invalidate();
    }

    protected abstract boolean onDrawSelected(Canvas canvas, ECalendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawDecoration(Canvas canvas, ECalendar calendar, int x, int y);

    protected abstract void onDrawScheme(Canvas canvas, ECalendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, ECalendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        onPrepareDraw();
        for (int i = 0; i < days.size(); i++) {
            ECalendar calendar = days.get(i);
            // A single row: x comes from the index and y is always 0.
            int x = i * itemWidth;
            boolean hasScheme = getCompleteDays().contains(calendar) || getUncompleteDays().contains(calendar);
            boolean isSelected = calendar.equals(delegate.selectedCalendar);
            // A selected cell gets the scheme only if onDrawSelected returns true.
            boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, 0, hasScheme);
            if (drawScheme) {
                onDrawScheme(canvas, calendar, x, 0);
            }
            onDrawDecoration(canvas, calendar, x, 0);
            onDrawText(canvas, calendar, x, 0, hasScheme, isSelected);
        }
    }
}
