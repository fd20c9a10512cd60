/*
 * Paints each day cell of a month grid on a Canvas through the MonthView drawing overrides. It can
 * draw a centred circle, a flat, half-rounded or fully rounded background, a small bar under the
 * number, and the day number itself. The constructor turns fixed dp sizes into pixels once, and
 * every draw method reads them. Every background shape except the circle uses one geometry: a
 * strip itemSize tall, centred vertically in the itemWidth × itemHeight cell at (x, y). The shared
 * backgroundPaint and selectedTextPaint are restyled or recoloured right before use because
 * earlier draws leave their settings behind.
 */
package daltedex.sevenmins.sport.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.R;

public class DefaultMonthView extends MonthView {
    public DefaultMonthView(Context context) {
        super(context);
        textPaint.setTextSize(CalendarUtil.dp2px(context, 8));
        textPaint.setColor(0xff111111);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);

        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(-1223853);
        highlightPaint.setFakeBoldText(true);

        // Sizes follow screen density; circleRadius serves both as the selection circle's radius
        // and as the rounded-rect corner radius.
        itemSize = CalendarUtil.dp2px(getContext(), 24);
        circleRadius = CalendarUtil.dp2px(getContext(), 15);
        dotRadius = CalendarUtil.dp2px(getContext(), 3);
        dotWidth = CalendarUtil.dp2px(getContext(), 20);
        dotHeight = CalendarUtil.dp2px(getContext(), 4);
        dotOffset = CalendarUtil.dp2px(getContext(), 1);
    }

    private Paint textPaint = new Paint();

    private Paint highlightPaint = new Paint();
    private int itemSize;
    private int circleRadius;

    /**
     * 画选中的日子的背景
     *
     * @param canvas   canvas
     * @param calendar 日历日历calendar
     * @param x        日历Card x起点坐标
     * @param y        日历Card y起点坐标
     */
    @Override
    protected void drawCircleBackground(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme) {
        circlePaint.setStyle(Paint.Style.FILL);
        // Colour is whatever circlePaint already holds; itemWidth / 2 is integer division, so an
        // odd width puts the centre half a pixel left of the true middle.
        canvas.drawCircle(x + itemWidth / 2, y + itemHeight / 2, circleRadius, circlePaint);
    }

    @Override
    protected void drawRectBackground(Canvas canvas, CalendarDay calendar, int x, int y, int color) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        // Top and bottom each sit (itemHeight − itemSize)/2 inside the cell, leaving a strip
        // exactly itemSize tall: itemHeight 60 and itemSize 24 give an 18 px margin, so the strip
        // spans y+18 to y+42.
        canvas.drawRect(x, (float) ((itemHeight - itemSize) / 2.0) + y, x + itemWidth, (float) (y - (itemHeight - itemSize) / 2.0) + itemHeight, backgroundPaint);
    }

    @Override
    protected void drawLeftRoundBackground(Canvas canvas, CalendarDay calendar, int x, int y, int color) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        // Angles run clockwise from 3 o'clock, so start 90 with sweep 180 fills the left half of
        // an itemSize square at the cell's left edge; useCenter closes it into a solid half-disc.
        canvas.drawArc(new RectF(x, (float) (y + (itemHeight - itemSize) / 2.0), x + itemSize, (float) (y - (itemHeight - itemSize) / 2.0 + itemHeight)),
                90, 180, true, backgroundPaint);
        // Starting at the half-disc's centre line, x + itemSize/2, joins the two shapes without a
        // gap.
        canvas.drawRect(x + itemSize / 2.0f, (float) ((itemHeight - itemSize) / 2.0) + y, x + itemWidth,
                (float) (y - (itemHeight - itemSize) / 2.0) + itemHeight, backgroundPaint);
    }

    @Override
    protected void drawRightRoundBackground(Canvas canvas, CalendarDay calendar, int x, int y, int color) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        canvas.drawRect(x, (float) ((itemHeight - itemSize) / 2.0) + y, x + itemWidth - itemSize / 2.0f, (float) (y - (itemHeight - itemSize) / 2.0) + itemHeight,
                backgroundPaint);
        // Start 270 with sweep 180 fills the right half of an itemSize square flush with the right
        // edge, meeting the rectangle that stops itemSize/2 short of it.
        canvas.drawArc(new RectF(x + itemWidth - itemSize, (float) (y + (itemHeight - itemSize) / 2.0), x + itemWidth,
                (float) (y - (itemHeight - itemSize) / 2.0 + itemHeight)), 270, 180, true, backgroundPaint);
    }

    @Override
    protected void drawRoundRectBackground(Canvas canvas, CalendarDay calendar, int x, int y, int color) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        canvas.drawRoundRect(new RectF(x, (float) (y + (itemHeight - itemSize) / 2.0), x + itemWidth,
                (float) (y - (itemHeight - itemSize) / 2.0 + itemHeight)),
                circleRadius, circleRadius, backgroundPaint);
    }

    @Override
    protected void drawEmptyBackground(Canvas canvas, CalendarDay calendar, int x, int y) {
    }

    private int dotRadius;

    private int dotWidth;

    private int dotHeight;

    private int dotOffset;


    /**
     * The bar is dotWidth × dotHeight, centred horizontally and starting dotOffset below the
     * strip's bottom edge; itemWidth 100, dotWidth 20, itemHeight 60, itemSize 24, dotOffset 1 and
     * dotHeight 4 place it at x+40..x+60, y+43..y+47.
     */
    protected void drawDot(Canvas canvas, CalendarDay calendar, int x, int y, int color) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        canvas.drawRoundRect(new RectF(x + (itemWidth - dotWidth) / 2.0f, y + (itemHeight + itemSize) / 2.0f + dotOffset,
                x + (itemWidth + dotWidth) / 2.0f, y + (itemHeight + itemSize) / 2.0f + dotOffset + dotHeight), dotRadius, dotRadius, backgroundPaint);
    }

    @Override
    protected void drawDayText(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        long timeMillis = CalendarUtil.getDayMillis(calendar);
        long timeMillisToday = System.currentTimeMillis();
        final float baselineY = y + textBaseline;
        int cx = x + itemWidth / 2;
        // Here the CalendarDay's own flags pick the paint: selected first, then marked, then
        // normal; selectedTextPaint keeps whichever colour an earlier draw set.
        if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    calendar.isSelected() ? selectedTextPaint : (calendar.hasScheme() ?
                            selectedSchemeTextPaint :
                            normalTextPaint));
        } else {
            // Days later than the current instant always use normalTextPaint, regardless of
            // selection or marking.
            if (timeMillis > timeMillisToday) {
                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx,
                        baselineY,
                        normalTextPaint);
            } else {
                // Only the isSelected argument leads here; white is set first because the other
                // branch recolours this shared paint.
                if (isSelected) {
                    selectedTextPaint.setColor(Color.WHITE);
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                            selectedTextPaint);
                } else {
                    selectedTextPaint.setColor(bbase.app().getResources().getColor(R.color.colorPrimaryDark));
                    canvas.drawText(String.valueOf(calendar.getDay()),
                            cx,
                            baselineY,
                            calendar.isSelected() ? selectedTextPaint : (calendar.hasScheme() ?
                                    schemeTextPaint :
                                    normalTextPaint));
                    // The bar appears only when the CalendarDay reports selected while the
                    // isSelected argument was false.
                    if (calendar.isSelected()) {
                        drawDot(canvas, calendar, x, y, bbase.app().getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
            }
        }
    }

    @Override
    protected void drawSelectedText(Canvas canvas, CalendarDay calendar, int left, int y) {
        final float baselineY = y + textBaseline;
        int cx = left + itemWidth / 2;
        // Reset to white on each call because drawDayText may have left colorPrimaryDark on this
        // shared paint.
        selectedTextPaint.setColor(Color.WHITE);
        canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, selectedTextPaint);
    }

}
