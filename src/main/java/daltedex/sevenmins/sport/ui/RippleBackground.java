/*
 * Draws three filled circles that grow from the centre and fade out behind the children while an
 * endlessly repeating animator runs. Each frame the animator stores a phase from 0 to 1 and
 * requests a redraw. onDraw offsets each ring's phase by a third so the rings stay evenly spaced.
 * stopRipple drops the animator, after which onDraw draws no rings.
 */
package daltedex.sevenmins.sport.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import daltedex.sevenmins.sport.R;

/**
 * Layout that draws rings growing out from its centre behind its children while the ripple runs.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLES = 3;
    private static final long DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default, so without this the rings would never be drawn.
        setWillNotDraw(false);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void startRipple() {
        // Keeps a second call from starting another animator while one is running.
        if (isRippleRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting the phase means a restarted ripple begins from the centre.
        phase = 0;
        invalidate();
    }

    public boolean isRippleRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No rings are drawn when the ripple is stopped or was never started.
        if (animator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLES; i++) {
            // Example: at phase 0.8 the fractions are 0.8, 0.133 and 0.467. Each radius is its
            // fraction of half the smaller side, and alpha is 255 × (1 − fraction) × 0.4, so the
            // ring at 0.8 gets alpha 20.
            float fraction = (phase + (float) i / RIPPLES) % 1f;
            paint.setAlpha((int) (255 * (1 - fraction) * 0.4f));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
    }
}
