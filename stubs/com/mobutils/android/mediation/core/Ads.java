// Stand-in for the unavailable mobutils ad-mediation SDK: an ad unit. No ad is ever filled, so none is created.
package com.mobutils.android.mediation.core;

public class Ads {
    public final SourceInfo sourceInfo = new SourceInfo();

    public interface OnAdsClickListener {
        void onAdsClick();
    }

    public interface OnAdsCloseListener {
        void onAdsClose();
    }

    public static class SourceInfo {
        public int adSpace;
    }

    private OnAdsClickListener clickListener;

    public void setOnAdsClickListener(OnAdsClickListener listener) {
        clickListener = listener;
    }

    public void destroy() {
        clickListener = null;
    }
}
