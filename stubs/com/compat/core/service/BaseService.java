// Stand-in for the service keep-alive compat SDK's BaseService: a Service that hands each start
// intent to onGetIntent and returns onGetStartMode's start mode.
package com.compat.core.service;

import android.app.Service;
import android.content.Intent;

public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceManager.getInstance().onServiceCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onGetIntent(intent);
        return onGetStartMode(intent);
    }

    public void onGetIntent(Intent intent) {
    }

    public int onGetStartMode(Intent intent) {
        return START_NOT_STICKY;
    }
}
