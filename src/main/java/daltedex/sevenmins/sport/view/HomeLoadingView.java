/*
 * Shows either a continuously rotating loading icon or an error panel with a retry button, both
 * inflated into this FrameLayout by every constructor, which then starts in the loading state.
 * showLoading and the retry click show the loading layout and restart the rotation. showError and
 * hide clear the animation. hide also hides the whole view, and neither of the other states makes
 * it visible again.
 */
package daltedex.sevenmins.sport.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import daltedex.sevenmins.sport.R;

import me.grantland.widget.AutofitTextView;

public class HomeLoadingView extends FrameLayout implements LoadingView {

    private ImageView loadingIcon;
    private AutofitTextView retryButton;
    private View rootView;
    private View loadingLayout;
    private View errorLayout;

    public HomeLoadingView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HomeLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_loading_view, this);
        loadingIcon = (ImageView) rootView.findViewById(R.id.loadingIv);
        retryButton = (AutofitTextView) rootView.findViewById(R.id.emptyRefreshBtn);
        loadingLayout = rootView.findViewById(R.id.loadingFl);
        errorLayout = rootView.findViewById(R.id.errorLl);
        // Entering the loading state here starts the rotation as soon as the view is built.
        showLoading();
    }

    private void stopAnimation() {
        loadingIcon.clearAnimation();
    }

    private void startRotateAnimation() {
        // A pivot of 0.5 relative to itself turns the icon about its own centre. One full
        // 360-degree turn every 1000 ms with a linear interpolator gives a constant speed, and
        // INFINITE repeats it until clearAnimation is called.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        loadingIcon.startAnimation(rotateAnimation);
    }

    @Override
    public void setRetryClickLis(View.OnClickListener listener) {
        // The loading layout and rotation are shown before the listener runs, even when listener
        // is null. Each call replaces the button's previous listener.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingLayout();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    private void showErrorLayout() {
        // Stopping first means the icon is not left rotating inside the hidden loading layout.
        stopAnimation();
        errorLayout.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
    }

    private void showLoadingLayout() {
        errorLayout.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
        startRotateAnimation();
    }

    @Override
    public void showError() {
        showErrorLayout();
    }

    @Override
    public void hide() {
        // The animation is cleared before hiding so that the icon does not keep animating while
        // the view is gone.
        stopAnimation();
        setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        showLoadingLayout();
    }
}
