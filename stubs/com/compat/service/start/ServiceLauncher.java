// Stand-in for the service compat SDK's ServiceLauncher: starts the service through the Context.
package com.compat.service.start;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class ServiceLauncher {

    private static final ServiceLauncher INSTANCE = new ServiceLauncher();

    public static ServiceLauncher getInstance() {
        return INSTANCE;
    }

    public void start(Context context, Class<? extends Service> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }
}
