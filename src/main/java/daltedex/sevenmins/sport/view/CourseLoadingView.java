/*
 * Builds a loading view that shows either a refresh spinner over a placeholder or an error panel
 * with a retry button, and can hide itself entirely. Every constructor runs initView, which
 * inflates a shared layout into this FrameLayout. It then asks the subclass for a placeholder
 * drawable or, failing that, a layout resource, and places it inside the SwipeRefreshLayout.
 * Construction ends in the loading state, and callers switch states with showLoading, showError or
 * hide. The retry button switches back to loading before it runs the registered listener.
 */
package daltedex.sevenmins.sport.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import daltedex.sevenmins.sport.R;

import me.grantland.widget.AutofitTextView;

public abstract class CourseLoadingView extends FrameLayout implements LoadingView {

    private AutofitTextView retryButton;
    private SwipeRefreshLayout refreshLayout;
    private View errorView;

    public CourseLoadingView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CourseLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CourseLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View rootView = inflater.inflate(R.layout.course_loading_view, this);
        retryButton = (AutofitTextView) rootView.findViewById(R.id.emptyRefreshBtn);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        // Disabling swipe stops the user from starting a refresh gesture, so the spinner runs only
        // when the state methods call setRefreshing.
        refreshLayout.setEnabled(false);
        // A drawable placeholder takes precedence over an inflated layout; -1 means none
        int loadingImg = getLoadingImg();
        if (loadingImg != -1) {
            ImageView ivLoading = new ImageView(context);
            ivLoading.setImageResource(loadingImg);
            ivLoading.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ivLoading.setLayoutParams(layoutParams);
            refreshLayout.addView(ivLoading);
        } else {
            int loadingXml = getLoadingXml();
            if (loadingXml != -1) {
                inflater.inflate(loadingXml, refreshLayout, true);
            }
        }
        // The error panel is looked up after the placeholder is added; showLoading then needs it,
        // since it hides the panel.
        errorView = rootView.findViewById(R.id.errorLl);
        showLoading();
    }

    @Override
    public void setRetryClickLis(View.OnClickListener listener) {
        // Loading is shown before the listener runs, and it is shown even when listener is null.
        // Each call replaces the button's previous listener.
        retryButton.setOnClickListener(v -> {
            showLoadingLayout();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    private void showErrorLayout() {
        errorView.setVisibility(VISIBLE);
        refreshLayout.setRefreshing(false);
        refreshLayout.setVisibility(GONE);
    }

    private void showLoadingLayout() {
        errorView.setVisibility(GONE);
        refreshLayout.setVisibility(VISIBLE);
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void showError() {
        showErrorLayout();
    }

    @Override
    public void hide() {
        // Only this view's visibility changes. showLoading and showError switch the inner layouts
        // but never make the view visible again, so the caller must do that after hide.
        setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        showLoadingLayout();
    }

    @DrawableRes
    protected abstract int getLoadingImg();

    @LayoutRes
    protected abstract int getLoadingXml();
}
