// Stand-in for the service compat SDK's ServiceStarter: starts the service through the Context.
package com.compat.service.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class ServiceStarter {

    private static final ServiceStarter INSTANCE = new ServiceStarter();

    public static ServiceStarter getInstance() {
        return INSTANCE;
    }

    public void startService(Context context, Class<? extends Service> serviceClass, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, serviceClass);
        }
        context.startService(intent);
    }
}
