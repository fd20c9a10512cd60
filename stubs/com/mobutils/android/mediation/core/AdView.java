// Stand-in for the unavailable mobutils ad-mediation SDK: the view a native ad is drawn into. It holds the ad it is given.
package com.mobutils.android.mediation.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private NativeAds ad;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAd(NativeAds ad, AdTemplate template) {
        this.ad = ad;
    }
}
