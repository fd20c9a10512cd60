/*
 * PlayerView that tells a listener when a touch toggles the controller and keeps the attached
 * PlayerControlView, so callers can ask whether the controls are showing. Each of the four addView
 * overloads adds the child and then records it if it is a control view.
 */
package daltedex.sevenmins.sport.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

public class ExoPlayerView extends PlayerView {

    private ToggleListener toggleListener = null;
    private PlayerControlView controlView;

    public ExoPlayerView(Context context) {
        super(context);
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the actual toggle; the listener is told only when that call
        // consumed the event and hide-on-touch is enabled.
        boolean ret = super.onTouchEvent(event);
        if (ret && getControllerHideOnTouch()) {
            if (toggleListener != null) {
                toggleListener.onToggle(this);
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateControlView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        updateControlView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateControlView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateControlView(child);
    }

    // keeps a reference to the controller view once it is attached
    private void updateControlView(View child) {
        // If more than one control view is added, the most recent one is kept.
        if (child instanceof PlayerControlView) {
            controlView = (PlayerControlView) child;
        }
    }

    /**
     * Returns false until a PlayerControlView has been added as a child.
     */
    public boolean isControlVisible() {
        return controlView == null ? false : controlView.isVisible();
    }

    /**
     * Pass null to stop touch notifications.
     */
    public void setOnTouchToggleControl(ToggleListener listener) {
        toggleListener = listener;
    }

    public interface ToggleListener {
        void onToggle(ExoPlayerView view);
    }
}
