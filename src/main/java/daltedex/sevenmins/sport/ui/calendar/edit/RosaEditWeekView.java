/*
 * Draws one week row of the editable calendar, mirroring the month view's styles by display mode
 * but without loading achievements: refreshData only triggers a redraw. onPrepareDraw sizes
 * circleRadius from the cell, and the selected, scheme and text hooks then draw circles and day
 * numbers using it. Vertical positions use itemHeight/2 and textBaseLine directly and ignore the y
 * argument, so the row always draws at the top of the view. In mode 0 only the selected day gets a
 * circle.
 */
package daltedex.sevenmins.sport.ui.calendar.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import daltedex.sevenmins.sport.R;

public class RosaEditWeekView extends EditWeekView {

    /**
     * Fill paints whose colours come from resources in initPaints; no drawing hook here uses them.
     */
    private Paint uncompletePaint = new Paint();
    private Paint completePaint = new Paint();
    private Paint fertilePaint = new Paint();
    private Paint ovulationPaint = new Paint();

    /**
     * Set by onPrepareDraw to a third of the smaller cell side, e.g. an 80x100 px cell gives 26 px
     * after integer division.
     */
    private int circleRadius;
    /**
     * spacing and smallSpacing place the today dot below the circle in onDrawText.
     */
    private int spacing = DisplayUtils.dpToPx(getContext(), 4);
    private int smallSpacing = DisplayUtils.dpToPx(getContext(), 2);
    private int barHeight = DisplayUtils.dpToPx(getContext(), 18 + 6);
    /**
     * Horizontal inset for the outlined bar shapes, so their curved ends stay inside the cell.
     */
    private int strokeWidth = DisplayUtils.dpToPx(getContext(), 1.0f);
    private int dotRadius = DisplayUtils.dpToPx(getContext(), 2);

    /**
     * Delegates to the three-argument constructor, so initPaints runs on every creation path.
     */
    public RosaEditWeekView(Context context) {
        this(context, null);
    }

    public RosaEditWeekView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RosaEditWeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        uncompletePaint.setColor(getResources().getColor(R.color.uncomplete_calender));
        uncompletePaint.setAntiAlias(true);
        uncompletePaint.setStyle(Paint.Style.FILL);
        completePaint.setColor(getResources().getColor(R.color.complete_calender));
        completePaint.setAntiAlias(true);
        completePaint.setStyle(Paint.Style.FILL);
        fertilePaint.setColor(getResources().getColor(R.color.fertile_calender));
        fertilePaint.setAntiAlias(true);
        fertilePaint.setStyle(Paint.Style.FILL);
        ovulationPaint.setColor(getResources().getColor(R.color.ovulation_calender));
        ovulationPaint.setAntiAlias(true);
        ovulationPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Nothing is fetched here; the view just repaints with the delegate's current state.
     */
    @Override
    void refreshData() {
        invalidate();
    }

    /**
     * Runs ahead of the draw hooks so circleRadius matches the current cell size.
     */
    @Override
    protected void onPrepareDraw() {
        circleRadius = Math.min(itemWidth, itemHeight) / 3;
    }

    private void drawEmptyDecoration(Canvas canvas, ECalendar calendar, int index, int x, int y) {

    }

    /**
     * Same capsule as drawRoundBar, but inset by strokeWidth on each side.
     */
    private void drawRoundRectBar(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        RectF rectF = new RectF(x + strokeWidth, barStartY, x + itemWidth - strokeWidth, barEndY);
        canvas.drawRoundRect(rectF, barHeight / 2f, barHeight / 2f, paint);
    }

    /**
     * The arc rectangle starts strokeWidth in from the left, so it is barHeight - strokeWidth
     * wide. useCenter is false, so the arc is not joined to its centre. Two horizontal lines then
     * run from barHeight/2 to the right edge along the bar's top and bottom, giving an open left
     * end cap.
     */
    private void drawLeftPill(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        RectF rectF = new RectF(x + strokeWidth, barStartY, x + barHeight, barEndY);
        canvas.drawArc(rectF, 90, 180, false, paint);
        canvas.drawLine(x + barHeight / 2f, barStartY, x + itemWidth, barStartY, paint);
        canvas.drawLine(x + barHeight / 2f, barEndY, x + itemWidth, barEndY, paint);
    }

    /**
     * Mirror of drawLeftPill: top and bottom lines stop barHeight/2 before the right edge, and a
     * right-facing arc, inset by strokeWidth on the right, closes them.
     */
    private void drawRightPill(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        canvas.drawLine(x, barStartY, x + itemWidth - barHeight / 2f, barStartY, paint);
        canvas.drawLine(x, barEndY, x + itemWidth - barHeight / 2f, barEndY, paint);
        RectF rectF = new RectF(x + itemWidth - barHeight, barStartY, x + itemWidth - strokeWidth, barEndY);
        canvas.drawArc(rectF, 270, 180, false, paint);
    }

    /**
     * Draws only the top and bottom edges across the full cell, the middle piece between a left
     * and right pill.
     */
    private void drawLineBar(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        canvas.drawLine(x, barStartY, x + itemWidth, barStartY, paint);
        canvas.drawLine(x, barEndY, x + itemWidth, barEndY, paint);
    }

    private void drawEmptyUnderlay(Canvas canvas, ECalendar calendar, int index, int x, int y) {

    }

    /**
     * The corner radius is half the bar height, so both short ends are fully rounded.
     */
    private void drawRoundBar(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        RectF rectF = new RectF(x, barStartY, x + itemWidth, barEndY);
        canvas.drawRoundRect(rectF, barHeight / 2f, barHeight / 2f, paint);
    }

    /**
     * Filled counterpart of drawLeftPill: useCenter is true, so the half-circle is filled as a
     * wedge, then a rectangle runs from its centre to the right edge.
     */
    private void drawLeftRoundedBar(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        RectF rectF = new RectF(x, barStartY, x + barHeight, barEndY);
        canvas.drawArc(rectF, 90, 180, true, paint);
        canvas.drawRect(x + barHeight / 2f, barStartY, x + itemWidth, barEndY, paint);
    }

    private void drawRightRoundedBar(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        canvas.drawRect(x, barStartY, x + itemWidth - barHeight / 2f, barEndY, paint);
        RectF rectF = new RectF(x + itemWidth - barHeight, barStartY, x + itemWidth, barEndY);
        canvas.drawArc(rectF, 270, 180, true, paint);
    }

    private void drawRectBar(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        canvas.drawRect(x, barStartY, x + itemWidth, barEndY, paint);
    }

    private void drawEmptyDecorationTop(Canvas canvas, ECalendar calendar, int index, int x, int y) {
    }

    private void drawEmptyDecorationBottom(Canvas canvas, ECalendar calendar, int index, int x, int y) {
    }

    /**
     * Circles are centred at itemHeight/2, not y + itemHeight/2. Mode 0 draws a single filled
     * circle with no outer ring. Mode 1 leaves selected future days without a circle. Every path
     * returns false.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, ECalendar calendar, int x, int y, boolean hasScheme) {

        if (delegate.getDisplayMode() == 0) {
            //绘制背景色圆圈
            selectedPaint.setColor(delegate.getSelectedColor());
            canvas.drawCircle(x + itemWidth / 2, itemHeight / 2, circleRadius, selectedPaint);
        } else if (delegate.getDisplayMode() == 1) {
            //绘制背景色圆圈
            selectedPaint.setColor(delegate.getSecondarySelectedColor());
            if (calendar.getTimeInMillis() <= delegate.getToday().getTimeInMillis()) {
                canvas.drawCircle(x + itemWidth / 2, itemHeight / 2, circleRadius, selectedPaint);
            }
        }
        return false;
    }

    @Override
    protected void onDrawDecoration(Canvas canvas, ECalendar calendar, int x, int y) {
    }

    /**
     * Mode 0 draws no scheme. In mode 1, days up to today get a schemePaint circle.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, ECalendar calendar, int x, int y) {
        if (delegate.getDisplayMode() != 0) {
            if (delegate.getDisplayMode() == 1) {
                if (calendar.getTimeInMillis() <= delegate.getToday().getTimeInMillis()) {
                    canvas.drawCircle(x + itemWidth / 2, itemHeight / 2, circleRadius, schemePaint);
                }
            }
        }
    }

    /**
     * The baseline is textBaseLine alone, matching the circles that ignore y.
     */
    @Override
    protected void onDrawText(Canvas canvas, ECalendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float baselineY = textBaseLine;
        int cx = x + itemWidth / 2;
        if (delegate.getDisplayMode() == 0) {
            selectedTextPaint.setColor(delegate.getSelectedTextColor());
            if (isSelected) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, selectedTextPaint);
            } else {
                // An unselected future day uses the other-month paint even in the current month,
                // setting it apart from past days.
                if (calendar.getTimeInMillis() > delegate.getToday().getTimeInMillis()) {
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, otherMonthTextPaint);
                } else {
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? currentDayTextPaint : calendar.isCurrentMonth() ? currentMonthTextPaint : otherMonthTextPaint);
                }
            }
        } else if (delegate.getDisplayMode() == 1) {
            selectedTextPaint.setColor(delegate.getAccentColor());
            // Future days use the other-month paint even when selected, in line with
            // onDrawSelected drawing no circle for them.
            if (calendar.getTimeInMillis() > delegate.getToday().getTimeInMillis()) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, otherMonthTextPaint);
            } else {
                if (isSelected) {
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, selectedTextPaint);
                } else {
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? currentDayTextPaint : calendar.isCurrentMonth() ? currentMonthTextPaint : otherMonthTextPaint);
                }
            }
        }
        // The dot centre is itemHeight/2 + circleRadius + smallSpacing + spacing/2 below the top
        // of the row. It is skipped when today is selected.
        if (calendar.isCurrentDay() && !isSelected) {
            canvas.drawCircle(x + itemWidth / 2f, itemHeight / 2 + circleRadius + smallSpacing + spacing / 2, dotRadius, currentDayDotPaint);
        }
    }
}
