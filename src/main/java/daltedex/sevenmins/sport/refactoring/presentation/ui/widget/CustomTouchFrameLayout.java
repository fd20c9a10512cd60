/*
 * A FrameLayout that, when its flag is set, takes every touch gesture away from its children. The
 * flag comes from the first CustomTouchFrameLayout attribute (default false) or from
 * setShouldInterceptUserTouch. When the flag is off, interception falls back to normal FrameLayout
 * behaviour.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import daltedex.sevenmins.sport.R;

/**
 * 可定制是否拦截触摸事件
 */
public class CustomTouchFrameLayout extends FrameLayout {
    private boolean shouldInterceptTouch = false;
    public CustomTouchFrameLayout(@NonNull Context context) {
        this(context,null);
    }
    public CustomTouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomTouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTouchFrameLayout);
        if (typedArray != null) {
            // Only attribute index 0 is read.
            shouldInterceptTouch = typedArray.getBoolean(0,false);
            typedArray.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on ACTION_DOWN keeps children from seeing the gesture at all.
        // Mid-gesture, the children get ACTION_CANCEL and the events go to this layout's
        // onTouchEvent.
        return shouldInterceptTouch || super.onInterceptTouchEvent(ev);
    }

    public void setShouldInterceptUserTouch(boolean shouldInterceptUserTouch) {
        // This is checked on the next intercept call, so it can switch during a gesture.
        this.shouldInterceptTouch = shouldInterceptUserTouch;
    }
}
