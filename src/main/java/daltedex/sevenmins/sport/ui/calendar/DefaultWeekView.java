/*
 * Paints each day cell of a single week row through the WeekView drawing overrides. It uses the
 * same dp-derived sizes, strip geometry and bar under the number as the month view. The selection
 * circle's centre and drawDayText's baseline ignore the y argument and sit at fixed heights from
 * the view's top, while backgrounds, the bar and drawSelectedText add y. The circle takes its own
 * colour from the calender_dark resource. selectedTextPaint is shared across draws, so most
 * branches recolour it before use.
 */
package daltedex.sevenmins.sport.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.R;

public class DefaultWeekView extends WeekView {
    public DefaultWeekView(Context context) {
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

        // Converted once from dp, so every later draw works in pixels matching the screen density.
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
     * 画圆背景，如果你想用图片或者其他做背景，重写它
     *
     * @param canvas     canvas
     * @param calendar   日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param isSelected 是否选中
     */
    @Override
    protected void drawCircleBackground(Canvas canvas, CalendarDay calendar, int x,
                                        int y, boolean isSelected) {
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(bbase.app().getResources().getColor(R.color.calender_dark));
        // The vertical centre is itemHeight / 2 with no y added, so the circle is placed from the
        // view's top whatever offset is passed.
        canvas.drawCircle(x + itemWidth / 2.0f, itemHeight / 2.0f, circleRadius, circlePaint);
    }

    /**
     * Unlike the other background hooks this takes no y, and it draws nothing.
     */
    @Override
    protected void drawEmptyBackground(Canvas canvas, CalendarDay calendar, int x) {
    }

    /**
     * 画方块背景
     *
     * @param canvas canvas
     * @param x      起点x坐标
     * @param y      高点y坐标
     */
    @Override
    protected void drawRectBackground(Canvas canvas, CalendarDay calendar, int x, int y, int color) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        // A strip of height itemSize centred vertically: with itemHeight 60 and itemSize 24 the
        // margin is 18, so the rectangle spans y+18 to y+42 across the cell's width.
        canvas.drawRect(x, (float) ((itemHeight - itemSize) / 2.0) + y, x + itemWidth, (float) (y - (itemHeight - itemSize) / 2.0) + itemHeight, backgroundPaint);
    }

    /**
     * 画左圆角矩形
     */
    @Override
    protected void drawLeftRoundBackground(Canvas canvas, CalendarDay calendar, int x, int y, int color) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        // Start 90 with sweep 180, clockwise from 3 o'clock, fills the left half of an itemSize
        // square; the rectangle then begins at that half-disc's centre line so the two join
        // seamlessly.
        canvas.drawArc(new RectF(x, (float) (y + (itemHeight - itemSize) / 2.0), x + itemSize, (float) (y - (itemHeight - itemSize) / 2.0 + itemHeight)),
                90, 180, true, backgroundPaint);
        canvas.drawRect(x + itemSize / 2.0f, (float) ((itemHeight - itemSize) / 2.0) + y, x + itemWidth,
                (float) (y - (itemHeight - itemSize) / 2.0) + itemHeight, backgroundPaint);
    }

    /**
     * 画右圆角矩形
     */
    @Override
    protected void drawRightRoundBackground(Canvas canvas, CalendarDay calendar, int x, int y, int color) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        // The flat part ends itemSize/2 short of the right edge, where the half-disc from 270
        // sweeping 180 completes the right end.
        canvas.drawRect(x, (float) ((itemHeight - itemSize) / 2.0) + y, x + itemWidth - itemSize / 2.0f, (float) (y - (itemHeight - itemSize) / 2.0) + itemHeight,
                backgroundPaint);
        canvas.drawArc(new RectF(x + itemWidth - itemSize, (float) (y + (itemHeight - itemSize) / 2.0), x + itemWidth,
                (float) (y - (itemHeight - itemSize) / 2.0 + itemHeight)), 270, 180, true, backgroundPaint);
    }

    @Override
    protected void drawRoundRectBackground(Canvas canvas, CalendarDay calendar, int x, int y, int color) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        // The same strip with both ends rounded, using circleRadius as the corner radius.
        canvas.drawRoundRect(new RectF(x, (float) (y + (itemHeight - itemSize) / 2.0), x + itemWidth,
                (float) (y - (itemHeight - itemSize) / 2.0 + itemHeight)),
                circleRadius, circleRadius, backgroundPaint);
    }

    private int dotRadius;

    private int dotWidth;

    private int dotHeight;

    private int dotOffset;

    protected void drawDot(Canvas canvas, CalendarDay calendar, int x, int y, int color) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        // The bar sits dotOffset below the strip's bottom edge: itemHeight 60, itemSize 24,
        // dotOffset 1 and dotHeight 4 give y+43 to y+47.
        canvas.drawRoundRect(new RectF(x + (itemWidth - dotWidth) / 2.0f, y + (itemHeight + itemSize) / 2 + dotOffset,
                x + (itemWidth + dotWidth) / 2.0f, y + (itemHeight + itemSize) / 2 + dotOffset + dotHeight), dotRadius, dotRadius, backgroundPaint);
    }

    /**
     * 绘制普日期
     *
     * @param canvas     canvas
     * @param calendar   日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param hasScheme  hasScheme 非标记的日期
     * @param isSelected 是否选中
     */
    @Override
    protected void drawDayText(Canvas canvas, CalendarDay calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        long timeMillis = CalendarUtil.getDayMillis(calendar);
        long timeMillisToday = System.currentTimeMillis();
        // The baseline is textBaseline alone, without y, so day numbers sit at a fixed height in
        // the row.
        final float baselineY = textBaseline;
        int cx = x + itemWidth / 2;
        // With hasScheme, the CalendarDay's flags pick selected, then marked, then normal paint;
        // selectedTextPaint keeps the colour an earlier draw left.
        if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    calendar.isSelected() ? selectedTextPaint : (calendar.hasScheme() ?
                            selectedSchemeTextPaint :
                            normalTextPaint));

        } else {
            // Days later than the current instant always use normalTextPaint.
            if (timeMillis > timeMillisToday) {
                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx,
                        baselineY,
                        normalTextPaint);
            } else {

                // Only the isSelected argument reaches this; white is set first since the other
                // branch recolours the shared paint.
                if (isSelected) {
                    selectedTextPaint.setColor(Color.WHITE);
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                            selectedTextPaint);
                } else {
                    selectedTextPaint.setColor(bbase.app().getResources().getColor(R.color.colorPrimaryDark));
                    // Days not after now and not selected by argument use schemeTextPaint unless
                    // the CalendarDay reports selected; unlike the month view, there is no
                    // normalTextPaint fallback here.
                    canvas.drawText(String.valueOf(calendar.getDay()),
                            cx,
                            baselineY,
                            calendar.isSelected() ? selectedTextPaint : schemeTextPaint);
                    // The bar is drawn only when the CalendarDay reports selected although the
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
        // Adds y to the baseline, unlike drawDayText, and sets white because drawDayText may leave
        // colorPrimaryDark on the paint.
        final float baselineY = textBaseline + y;
        int cx = left + itemWidth / 2;
        selectedTextPaint.setColor(Color.WHITE);
        canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, selectedTextPaint);
    }

}
