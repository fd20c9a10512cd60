/*
 * Base for the calendar grids: subclasses fill days, and this class sizes the view at 48 dp per
 * row of seven, derives the cell width and text baseline, and turns a tap into the cell's day for
 * the listener passed to setup. Selection and today come from the delegate handed over in setup.
 * Subscriptions added through getDisposable are cleared when the view leaves the window.
 */
package daltedex.sevenmins.sport.ui.calendar.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import daltedex.sevenmins.sport.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the month and week grids of the edit calendar share: seven columns of day cells, the
 * paints, the achievement days split into complete and uncomplete, and taps on a day.
 */
abstract class EditDayView extends View {

    /**
     * Receives the ECalendar of the tapped cell as it sits in days.
     */
    interface OnDayClickListener {
        void onDayClick(ECalendar calendar);
    }

    /**
     * Replaced in setup by the host's shared delegate; the one built in the constructor serves
     * until then.
     */
    EditCalendarViewDelegate delegate;
    protected int itemWidth;
    protected int itemHeight;
    protected float textBaseLine;

    protected final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint schemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint currentDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint currentMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint otherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint currentDayDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The cells shown, row by row. */
    final List<ECalendar> days = new ArrayList<>();
    /**
     * The getters below return these lists themselves, so callers share and may change them.
     */
    private final List<ECalendar> completeDays = new ArrayList<>();
    private final List<ECalendar> uncompleteDays = new ArrayList<>();
    private final CompositeDisposable disposable = new CompositeDisposable();
    private OnDayClickListener dayClickListener;

    EditDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 14 sp in pixels; scaledDensity includes the user's font scale.
        float textSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        for (Paint paint : new Paint[]{selectedTextPaint, currentDayTextPaint, currentMonthTextPaint, otherMonthTextPaint}) {
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        currentMonthTextPaint.setColor(ContextCompat.getColor(context, R.color.calender_dark));
        otherMonthTextPaint.setColor(ContextCompat.getColor(context, R.color.uncomplete_calender));
        currentDayTextPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        currentDayDotPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        schemePaint.setColor(ContextCompat.getColor(context, R.color.complete_calender));
        selectedPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2));
        delegate = new EditCalendarViewDelegate(context);
    }

    void setup(EditCalendarViewDelegate delegate, OnDayClickListener listener) {
        this.delegate = delegate;
        this.dayClickListener = listener;
    }

    /** Loads the day data again and redraws. */
    abstract void refreshData();

    /** Runs before each draw pass, once the cell size is known. */
    protected abstract void onPrepareDraw();

    public CompositeDisposable getDisposable() {
        return disposable;
    }

    public List<ECalendar> getCompleteDays() {
        return completeDays;
    }

    public List<ECalendar> getUncompleteDays() {
        return uncompleteDays;
    }

    /** A circle centred in the cell whose top left corner is (x, y). */
    protected void drawDayCircle(Canvas canvas, int x, int y, int radius, Paint paint) {
        // The centre is the cell's top left plus half a cell, e.g. x 154 with a width of 154 gives
        // 231.
        canvas.drawCircle(x + itemWidth / 2f, y + itemHeight / 2f, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rows from the cell count: 42 days give 6 rows of 48 dp, 7 give 1, and an empty list
        // still gets one row; the width is taken from the spec as is.
        int rows = Math.max(1, days.size() / 7);
        setMeasuredDimension(width, rows * DisplayUtils.dpToPx(getContext(), 48));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer width: 1080 px gives 154 per cell with 2 px left over at the right.
        itemWidth = w / 7;
        itemHeight = DisplayUtils.dpToPx(getContext(), 48);
        Paint.FontMetrics metrics = currentMonthTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean puts the text's
        // visual centre on the cell's middle.
        textBaseLine = itemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the down event is what makes the view receive the matching up.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && itemWidth > 0 && itemHeight > 0) {
            // Clamps taps in the leftover pixels to the last column: x 1079 / 154 = 7 becomes 6.
            int column = Math.min(6, (int) (event.getX() / itemWidth));
            // Row times seven plus column indexes days row by row; a tap below the last row falls
            // outside the list and is ignored.
            int index = (int) (event.getY() / itemHeight) * 7 + column;
            if (index >= 0 && index < days.size() && dayClickListener != null) {
                dayClickListener.onDayClick(days.get(index));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // clear disposes every subscription but leaves the container usable after a later attach.
        disposable.clear();
        super.onDetachedFromWindow();
    }
}
