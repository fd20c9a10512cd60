/*
 * Draws one month of an editable calendar and colours each day by workout achievements, with two
 * styles picked by the delegate's display mode (0 or 1). refreshData subscribes to the delegate's
 * achievement stream. Each emission splits the achievements into complete and uncomplete day
 * lists, updates the delegate's last achievement day and the selected day's data, notifies the
 * listener, then invalidates. The drawing hooks read those two lists together with circleRadius,
 * which onPrepareDraw sets from the cell size. circleRadius stays 0 until onPrepareDraw has run.
 */
package daltedex.sevenmins.sport.ui.calendar.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.model.SMAchievement;

import io.reactivex.functions.Consumer;

import java.util.List;

public class RosaEditMonthView extends EditMonthView {

    /**
     * Fill paints whose colours come from resources in initPaints; only completePaint and
     * uncompletePaint are drawn with, and only in display mode 0.
     */
    private Paint uncompletePaint = new Paint();
    private Paint completePaint = new Paint();
    private Paint fertilePaint = new Paint();
    private Paint ovulationPaint = new Paint();

    /**
     * Set to a third of the smaller cell side, e.g. a 90x120 px cell gives 30 px; every day circle
     * and the today dot depend on it.
     */
    private int circleRadius;
    /**
     * dotSpacing and dotOffset place the today dot below the day circle in onDrawText.
     */
    private int dotSpacing = DisplayUtils.dpToPx(getContext(), 4);
    private int dotOffset = DisplayUtils.dpToPx(getContext(), 2);
    /**
     * Height of the bar and pill shapes, converted from 24 dp to pixels; the bar helpers centre it
     * vertically in the cell.
     */
    private int barHeight = DisplayUtils.dpToPx(getContext(), 18 + 6);
    private int dotRadius = DisplayUtils.dpToPx(getContext(), 2);

    /**
     * Delegates to the three-argument constructor, so initPaints runs on every creation path.
     */
    public RosaEditMonthView(Context context) {
        this(context, null);
    }

    public RosaEditMonthView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Paints are configured after super returns, because getResources needs the constructed view.
     */
    public RosaEditMonthView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
     * Does nothing when the delegate has no achievements source, so the current day lists and
     * drawing stay as they were.
     */
    @Override
    void refreshData() {
        if (delegate.getAchievementsSource() != null) {
            // The delegate's transformer is applied before subscribing, and the subscription is
            // added to getDisposable so it is held with the view's other subscriptions.
            getDisposable().add(delegate.getAchievementsSource().compose(delegate.getAchievementsTransformer())
                    .subscribe(new Consumer<List<SMAchievement>>() {
                        @Override
                        public void accept(List<SMAchievement> achievements) throws Exception {
                            // Clearing first makes each emission replace the day lists instead of
                            // adding to them.
                            getCompleteDays().clear();
                            getUncompleteDays().clear();
                            for (SMAchievement achievement : achievements) {
                                // The ECalendar carries its achievement as data, so lookups by day
                                // can return it later.
                                ECalendar calendar = ECalendar.fromTimeInMillis(achievement.getCompleteTime());
                                calendar.setData(achievement);
                                if (achievement.isLogicalComplete()) {
                                    getCompleteDays().add(calendar);
                                } else {
                                    getUncompleteDays().add(calendar);
                                }
                            }

                            // The last element of the emitted list, in whatever order the source
                            // gives, becomes the last achievement day; an empty emission clears it
                            // to null.
                            if (achievements.size() == 0) {
                                delegate.setLastAchievementDay(null);
                            } else {
                                delegate.setLastAchievementDay(ECalendar.fromTimeInMillis(achievements.get(achievements.size() - 1).getCompleteTime()));
                            }

                            // The selected day's data is only refreshed when a listener is set.
                            // contains and indexOf match by ECalendar equality. The complete list
                            // is searched first, so a day in both lists gets its complete
                            // achievement. A day in neither list gets null, so the listener never
                            // sees an achievement that is no longer present.
                            if (delegate.achievementsListener != null) {
                                ECalendar calendar = delegate.selectedCalendar;
                                if (calendar != null) {
                                    if (getCompleteDays().contains(calendar)) {
                                        calendar.setData(getCompleteDays().get(getCompleteDays().indexOf(calendar)).getData());
                                    } else if (getUncompleteDays().contains(calendar)) {
                                        calendar.setData(getUncompleteDays().get(getUncompleteDays().indexOf(calendar)).getData());
                                    } else {
                                        calendar.setData(null);
                                    }
                                }
                                delegate.achievementsListener.onAchievementsLoaded(achievements, calendar);
                            }

                            // Redraws so the new lists show up; nothing is repainted before this.
                            invalidate();
                        }
                    })
            );
        }
    }

    /**
     * Runs ahead of the draw hooks so circleRadius matches the current cell size.
     */
    @Override
    protected void onPrepareDraw() {
        circleRadius = Math.min(itemWidth, itemHeight) / 3;
    }

    /**
     * A completed day gets a completePaint circle. Otherwise a day the delegate marks gets an
     * uncompletePaint circle. The null and size checks short-circuit before contains.
     */
    private void drawCompleteBackground(Canvas canvas, ECalendar calendar, int index, int x, int y) {
        if (getCompleteDays() != null && getCompleteDays().size() > 0 && getCompleteDays().contains(calendar)) {
            drawDayCircle(canvas, x, y, circleRadius, completePaint);
        } else if (delegate.isMarkedDay(calendar)) {
            drawDayCircle(canvas, x, y, circleRadius, uncompletePaint);
        }
    }

    /**
     * Only days up to today get a circle; future uncomplete days stay plain. Because it runs after
     * drawCompleteBackground, a day found in both lists ends with the uncomplete circle on top.
     */
    private void drawUncompleteBackground(Canvas canvas, ECalendar calendar, int index, int x, int y) {
        if (getUncompleteDays() != null && getUncompleteDays().size() > 0 && getUncompleteDays().contains(calendar)
                && delegate.getToday().getTimeInMillis() >= calendar.getTimeInMillis()) {
            drawDayCircle(canvas, x, y, circleRadius, uncompletePaint);
        }
    }

    /**
     * The bar spans the whole cell width. Its top is y + (itemHeight - barHeight) / 2, e.g. a 100
     * px cell with a 48 px bar gives y + 26, and a corner radius of half the bar height rounds
     * both ends.
     */
    private void drawRoundRectBar(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        RectF rectF = new RectF(x, barStartY, x + itemWidth, barEndY);
        canvas.drawRoundRect(rectF, barHeight / 2f, barHeight / 2f, paint);
    }

    /**
     * The arc sweeps 180 degrees from 90, which covers the left half of a barHeight square. The
     * rectangle then starts at that half-circle's centre and runs to the cell's right edge, so
     * adjacent cells join seamlessly.
     */
    private void drawLeftPill(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        RectF rectF = new RectF(x, barStartY, x + barHeight, barEndY);
        canvas.drawArc(rectF, 90, 180, true, paint);
        canvas.drawRect(x + barHeight / 2, barStartY, x + itemWidth, barEndY, paint);
    }

    /**
     * Mirror of drawLeftPill: the rectangle stops barHeight/2 short of the right edge, and an arc
     * from 270 through 90 degrees caps it on the right.
     */
    private void drawRightPill(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        canvas.drawRect(x, barStartY, x + itemWidth - barHeight / 2, barEndY, paint);
        RectF rectF = new RectF(x + itemWidth - barHeight, barStartY, x + itemWidth, barEndY);
        canvas.drawArc(rectF, 270, 180, true, paint);
    }

    private void drawRectBar(Canvas canvas, int x, int y, Paint paint) {
        int barStartY = y + (itemHeight - barHeight) / 2;
        int barEndY = barStartY + barHeight;
        canvas.drawRect(x, barStartY, x + itemWidth, barEndY, paint);
    }

    private void drawEmptyDecoration(Canvas canvas, ECalendar calendar, int index, int x, int y) {
    }

    private void drawEmptyOverlay(Canvas canvas, ECalendar calendar, int index, int x, int y) {

    }


    /**
     * Mode 0 draws a filled circle in the selected colour, then a ring of the same radius in the
     * accent colour; selectedPaint keeps the STROKE style afterwards. In mode 1 a selected future
     * day gets no circle. Every path returns false.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, ECalendar calendar, int x, int y, int index, boolean hasScheme) {

        if (delegate.getDisplayMode() == 0) {
            //绘制背景色圆圈，以及外部圆环
            selectedPaint.setStyle(Paint.Style.FILL);
            selectedPaint.setColor(delegate.getSelectedColor());
            int cx = x + itemWidth / 2;
            int cy = y + itemHeight / 2;
            canvas.drawCircle(cx, cy, circleRadius, selectedPaint);
            selectedPaint.setStyle(Paint.Style.STROKE);
            selectedPaint.setColor(delegate.getAccentColor());
            canvas.drawCircle(cx, cy, circleRadius, selectedPaint);
        } else if (delegate.getDisplayMode() == 1) {
            //绘制背景色圆圈
            selectedPaint.setColor(delegate.getSecondarySelectedColor());
            if (calendar.getTimeInMillis() <= delegate.getToday().getTimeInMillis()) {
                canvas.drawCircle(x + itemWidth / 2, y + itemHeight / 2, circleRadius, selectedPaint);
            }
        }
        return false;
    }

    @Override
    protected void onDrawDecoration(Canvas canvas, ECalendar calendar, int x, int y, int index) {
    }

    /**
     * In mode 0, achievement circles come from the two helpers. In mode 1, every day up to today
     * gets a schemePaint circle and later days get nothing.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, ECalendar calendar, int x, int y, int index) {
        if (delegate.getDisplayMode() == 0) {
            drawCompleteBackground(canvas, calendar, index, x, y);
            drawUncompleteBackground(canvas, calendar, index, x, y);
        } else if (delegate.getDisplayMode() == 1) {
            if (calendar.getTimeInMillis() <= delegate.getToday().getTimeInMillis()) {
                canvas.drawCircle(x + itemWidth / 2, y + itemHeight / 2, circleRadius, schemePaint);
            }
        }
    }

    /**
     * The text baseline is offset by the cell's y. The number is centred horizontally on cx.
     */
    @Override
    protected void onDrawText(Canvas canvas, ECalendar calendar, int x, int y, int index, boolean hasScheme, boolean isSelected) {
        float baselineY = y + textBaseLine;
        int cx = x + itemWidth / 2;

        if (delegate.getDisplayMode() == 0) {

            // The colour is reset on every call, because the branches below recolour the shared
            // selectedTextPaint to the selected colour.
            selectedTextPaint.setColor(delegate.getSelectedTextColor());
            if (isSelected) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, selectedTextPaint);
            } else {
                // This condition mirrors the background helpers, so a number drawn over a
                // completed, past uncomplete, or marked circle uses the selected colour.
                if (getCompleteDays().contains(calendar) || (getUncompleteDays().contains(calendar)
                        && delegate.getToday().getTimeInMillis() >= calendar.getTimeInMillis())) {
                    selectedTextPaint.setColor(delegate.getSelectedColor());
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, selectedTextPaint);
                } else if (delegate.isMarkedDay(calendar)) {
                    selectedTextPaint.setColor(delegate.getSelectedColor());
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, selectedTextPaint);
                } else {
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? currentDayTextPaint : calendar.isCurrentMonth() ? currentMonthTextPaint : otherMonthTextPaint);
                }
            }

        } else if (delegate.getDisplayMode() == 1) {
            selectedTextPaint.setColor(delegate.getAccentColor());
            // Future days always use the other-month paint in mode 1, even when selected, which
            // matches onDrawSelected drawing no circle for them.
            if (calendar.getTimeInMillis() > delegate.getToday().getTimeInMillis()) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, otherMonthTextPaint);
            } else if (isSelected) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, selectedTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? currentDayTextPaint : calendar.isCurrentMonth() ? currentMonthTextPaint : otherMonthTextPaint);
            }
        }
        // The dot sits below the circle at y + itemHeight/2 + circleRadius + dotOffset +
        // dotSpacing/2. For example, a 120 px cell, a 30 px radius and 4 and 8 px spacings put it
        // at y + 98. It is skipped when today is selected.
        if (calendar.isCurrentDay() && !isSelected) {
            canvas.drawCircle(x + itemWidth / 2f, y + itemHeight / 2 + circleRadius + dotOffset + dotSpacing / 2, dotRadius, currentDayDotPaint);
        }
    }
}
