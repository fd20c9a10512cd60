// Stand-in for the unavailable mobutils ad-mediation SDK: an ad request source and its load callback.
package com.mobutils.android.mediation.sdk;

public class AdsSource {
    public interface LoadAdsCallBack {
        void onFinished();

        void onFailed();
    }
}
