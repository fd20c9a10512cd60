// Stand-in for ExoPlayer's com.google.android.exoplayer2.ui.PlayerView (library not served): a
// frame for the video surface and its controller, with the controller and resize settings.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {

    private boolean controllerHideOnTouch = true;
    private int resizeMode;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Like the library, only the touch down counts, and only while the controller hides on touch.
        return controllerHideOnTouch && event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN;
    }
}
