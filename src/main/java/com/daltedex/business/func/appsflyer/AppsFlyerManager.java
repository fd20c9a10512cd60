package com.daltedex.business.func.appsflyer;

import com.daltedex.business.bbase;

/**
 * Install-attribution reporting. No attribution SDK is linked, so activations and events are logged.
 */
public class AppsFlyerManager {
    public void activate() {
        bbase.logi("appsflyer activate");
    }

    public void trackEvent(String event) {
        bbase.logi("appsflyer event " + event);
    }
}
