/*
 * Draws a progress ring: a full grey circle and, over it, an accent arc that starts at the top and
 * sweeps clockwise in proportion to the progress. setProgress clamps its value to 0 to 100 and
 * requests a redraw. onDraw fits both strokes inside the padded bounds.
 */
package daltedex.sevenmins.sport.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import daltedex.sevenmins.sport.R;

/**
 * Ring that fills clockwise from the top to the given percentage (0 to 100).
 */
public class CircleProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 6 dp converted to pixels; both paints share this stroke width.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.weekly_ring_line_grey));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Round caps extend each arc end by half the stroke width, so a small progress still shows
        // as a dot.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke, because a stroke is centred on its path; without
        // this the ring would be cut off at the padding edge.
        float half = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        // -90 degrees is the top, since 0 is at three o'clock and angles grow clockwise. Progress
        // 25 sweeps 90 degrees, ending at the right side.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
