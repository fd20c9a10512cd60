/*
 * A loading overlay. It inflates a layout with an inner container and a message TextView, and
 * exposes setters for the container's background and the text. Every touch is swallowed, so
 * neither its own children nor sibling views beneath it in the parent react while it is shown.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;

/**
 * Loading view
 */

public class SMLoadingView extends RelativeLayout {
    private View innerContainer;
    private TextView contentText;

    public SMLoadingView(@NonNull Context context) {
        this(context,null);
    }

    public SMLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SMLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains to this one. That guarantees innerContainer and contentText are
        // set before any setter can run.
        initView();
    }

    private void initView() {
        // The layout is inflated straight into this view, so the findViewById calls below only
        // work after this line.
        inflate(getContext(), R.layout.view_common_loading,this);
        innerContainer = findViewById(R.id.ll_common_loading_container);
        // The cast assumes the view with this id is a TextView.
        contentText = (TextView) findViewById(R.id.tv_commong_loading_content);
    }

    public void setInnerContainerBackgroundColor(int color){
        innerContainer.setBackgroundColor(color);
    }

    public void setInnerContainerBackground(Drawable drawable) {
        innerContainer.setBackground(drawable);
    }

    public void setInnerContainerBackgroundResource(int drawableRes){
        innerContainer.setBackgroundResource(drawableRes);
    }

    public void setLoadingText(String text) {
        contentText.setText(text);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super means the event is consumed but never reaches the
        // children. The parent then stops offering it to views below this one.
        return true;
    }

}
