// Stand-in for the unavailable tark "lucky windmill" reward-ad SDK: no ad is ever filled, so
// start() reports a failure.
package com.daltedex.tark.windmill;

import android.app.Activity;

public class LuckyWindmill {
    public interface Listener {
        void onAdsClick();

        void onAdsClose();

        void onAdsShow();

        void onFail(String errorMsg);
    }

    public static void start(Activity activity, int adSpace, Listener listener) {
        if (listener != null) {
            listener.onFail("no fill");
        }
    }
}
