/*
 * showAnim scales the image up and back with property animation, and runs a value animator whose
 * fraction onDraw reads to place eight fading dots on a growing circle; a negative fraction means
 * no dots are drawn.
 */
package daltedex.sevenmins.sport.ui.shine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import daltedex.sevenmins.sport.R;

/**
 * Badge image that can play a shine: it pops up and back (300 + 300 ms) while sparks fly out from
 * it (500 ms).
 */
public class ShineButton extends AppCompatImageView {

    private static final int SPARKS = 8;

    private final Paint sparkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 hides the sparks; otherwise it runs from 0 to 1 of the way out.
     */
    private float sparkFraction = -1;

    public ShineButton(Context context) {
        this(context, null);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        sparkPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void showAnim() {
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(300)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(300).start())
                .start();
        ValueAnimator sparks = ValueAnimator.ofFloat(0f, 1f);
        // The delay matches the pop-up, so the sparks fly while the image shrinks back; everything
        // ends 800 ms after the call.
        sparks.setStartDelay(300);
        sparks.setDuration(500);
        sparks.addUpdateListener(animation -> {
            // On the last frame the fraction returns to -1, so the final sparks vanish instead of
            // staying drawn.
            sparkFraction = animation.getAnimatedFraction() >= 1f ? -1 : (float) animation.getAnimatedValue();
            invalidate();
        });
        sparks.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sparkFraction < 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Sparks travel out to half the shorter side: at fraction 0.5 on a 200 x 100 view they sit
        // 25 px out at alpha 127.
        float distance = Math.min(cx, cy) * sparkFraction;
        sparkPaint.setAlpha((int) (255 * (1 - sparkFraction)));
        for (int i = 0; i < SPARKS; i++) {
            // Eight sparks at 45 degree steps, the first to the right of centre.
            double angle = 2 * Math.PI * i / SPARKS;
            canvas.drawCircle(cx + (float) (Math.cos(angle) * distance), cy + (float) (Math.sin(angle) * distance),
                    4 * getResources().getDisplayMetrics().density, sparkPaint);
        }
    }
}
