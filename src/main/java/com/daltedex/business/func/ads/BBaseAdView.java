/*
 * A FrameLayout that inflates a given layout for a native ad and, when the ratio is positive,
 * derives its height from its measured width. setBBaseAdViewConfig replaces the current content
 * and requests a layout pass, so onMeasure applies the new ratio.
 */
package com.daltedex.business.func.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mobutils.android.mediation.core.NativeAds;

/**
 * Container for a native ad drawn with the app's own layout. A ratio above 0 fixes the height
 * to width * ratio.
 */
public class BBaseAdView extends FrameLayout {
    private NativeAds mNativeAds;
    private float mRatio;

    public BBaseAdView(Context context) {
        super(context);
    }

    public BBaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBBaseAdViewConfig(NativeAds nativeAds, int layoutId, float ratio) {
        mNativeAds = nativeAds;
        mRatio = ratio;
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // A width of 360 and a ratio of 0.5 give an exact height of 180, with any fraction
            // dropped by the cast. A ratio of 0 or below keeps the parent's height spec.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * mRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
