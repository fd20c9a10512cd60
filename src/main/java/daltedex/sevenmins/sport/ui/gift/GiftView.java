/*
 * Starts a repeating rotation about the view's centre each time the view is attached, and clears
 * it on detach.
 */
package daltedex.sevenmins.sport.ui.gift;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Gift icon that wobbles while it is on screen to draw the eye.
 */
public class GiftView extends AppCompatImageView {

    public GiftView(Context context) {
        super(context);
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RotateAnimation wobble = new RotateAnimation(-12f, 12f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // CycleInterpolator gives a sine of two full cycles, so each 1200 ms run swings back and
        // forth twice and ends at the angle it started from.
        wobble.setInterpolator(new CycleInterpolator(2));
        wobble.setDuration(1200);
        // Waits 2000 ms before the first swing.
        wobble.setStartOffset(2000);
        wobble.setRepeatCount(Animation.INFINITE);
        startAnimation(wobble);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite animation; the next attach builds a new one.
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
