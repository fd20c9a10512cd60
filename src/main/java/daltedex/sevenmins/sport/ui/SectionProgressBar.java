/*
 * Draws a bar of grey sections between consecutive level values, then fills each section in the
 * accent colour up to the current value. Values map linearly from the first level to the last onto
 * the padded width. With more than two levels, a 2 dp gap separates the sections. Levels are used
 * in the order given, so only ascending values give left-to-right sections.
 */
package daltedex.sevenmins.sport.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import daltedex.sevenmins.sport.R;

/**
 * Horizontal bar split into sections at the given level values, filled up to the current value.
 * The first level is the start of the bar and the last one its end.
 */
public class SectionProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] levels = {0, 100};
    private int current;

    public SectionProgressBar(Context context) {
        this(context, null);
    }

    public SectionProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.weekly_ring_line_grey));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setLevelValues(int... levels) {
        // Fewer than two values are ignored, since a section needs a start and an end. The given
        // array is stored as it is.
        if (levels != null && levels.length >= 2) {
            this.levels = levels;
            invalidate();
        }
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - left - getPaddingRight();
        int min = levels[0];
        // At least 1, so equal first and last levels do not divide by zero.
        int range = Math.max(1, levels[levels.length - 1] - min);
        float gap = levels.length > 2 ? 2 * getResources().getDisplayMetrics().density : 0;
        // The current value is clamped into the range before scaling. Example: levels 0, 50, 100
        // on 200 px with current 75 fill to 150 px past the left padding.
        float filledTo = left + width * Math.max(0, Math.min(range, current - min)) / range;
        for (int i = 0; i + 1 < levels.length; i++) {
            // Half a gap is trimmed from each inner edge and none from the bar's outer ends.
            // Example: levels 0, 50, 100 on 200 px at density 1 give sections from 0 to 99 and
            // from 101 to 200.
            float start = left + width * (levels[i] - min) / range + (i > 0 ? gap / 2 : 0);
            float end = left + width * (levels[i + 1] - min) / range - (i + 2 < levels.length ? gap / 2 : 0);
            canvas.drawRect(start, top, end, bottom, backgroundPaint);
            // A section is filled only when the fill reaches past its start, so a fill that ends
            // inside a gap adds nothing to the next section.
            if (filledTo > start) {
                canvas.drawRect(start, top, Math.min(end, filledTo), bottom, progressPaint);
            }
        }
    }
}
