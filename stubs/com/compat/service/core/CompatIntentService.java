// Stand-in for the service compat SDK's CompatIntentService: an IntentService that hands each
// intent to onGetIntent on its worker thread.
package com.compat.service.core;

import android.app.IntentService;
import android.content.Intent;

public abstract class CompatIntentService extends IntentService {

    public CompatIntentService() {
        super("CompatIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onGetIntent(intent);
    }

    public void onGetIntent(Intent intent) {
    }
}
