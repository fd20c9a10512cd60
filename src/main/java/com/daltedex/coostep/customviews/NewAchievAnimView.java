/*
 * Runs a two-second animation on a full-screen overlay. start adds the view to the activity's
 * decor view when it has no parent, and a ValueAnimator drives fraction from 0 to 1, redrawing
 * each frame. onDraw moves the icon from the given centre toward the title position while growing
 * it from half to one and a half times its height, and fades the text in. Set location and
 * resources before start; stop cancels without notifying and removes the view.
 */
package com.daltedex.coostep.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

/**
 * Over the screen it is started on: the tier icon grows from the icon's place and rises to the
 * title while the title fades in; then the listener is told.
 */
public class NewAchievAnimView extends View {

    public interface OnAnimationListener {
        void onAnimationEnd();
    }

    private static final long DURATION = 2000;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero-filled defaults let onDraw run before setLocation is called.
     */
    private int[] iconSize = new int[2];
    private int[] center = new int[2];
    private int[] titleLocation = new int[2];
    private Drawable icon;
    private String text = "";
    private float fraction;
    private ValueAnimator animator;
    private OnAnimationListener listener;

    public NewAchievAnimView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** iconSize[0] the icon height; center the icon's centre and titleLocation the title's, on screen. */
    public void setLocation(int[] iconSize, int[] center, int[] titleLocation) {
        this.iconSize = iconSize;
        this.center = center;
        this.titleLocation = titleLocation;
    }

    public void setResourceBean(int iconRes, String text) {
        // A resource id of 0 means no icon; only the text is drawn then.
        this.icon = iconRes != 0 ? ContextCompat.getDrawable(getContext(), iconRes) : null;
        this.text = text;
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Attached only when the context is an Activity; otherwise nothing appears unless the
        // caller adds the view.
        if (getParent() == null && getContext() instanceof Activity) {
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Each start makes a new animator, and its end listener fires once the full duration has
        // run.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            // Listeners are removed before cancel so the end callback does not fire for a stopped
            // animation.
            animator.removeAllListeners();
            animator.cancel();
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Screen positions are turned into this view's coordinates by subtracting its own screen
        // location.
        int[] own = new int[2];
        getLocationOnScreen(own);
        float x = center[0] - own[0];
        // y moves linearly from the icon centre to the title top; example: centre y 800, title y
        // 400 and fraction 0.5 give 600 on screen.
        float y = center[1] - own[1] + (titleLocation[1] - center[1]) * fraction;
        if (icon != null) {
            // Example: icon height 100 gives half 25 (a 50 px square) at fraction 0 and half 75
            // (150 px) at fraction 1.
            int half = (int) (Math.max(iconSize[0], 1) * (0.5f + fraction) / 2);
            icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
            icon.draw(canvas);
        }
        textPaint.setAlpha((int) (255 * fraction));
        // Alpha rises from 0 to 255 with fraction; the baseline sits one text size below the
        // title's top.
        canvas.drawText(text, x, titleLocation[1] - own[1] + textPaint.getTextSize(), textPaint);
    }
}
