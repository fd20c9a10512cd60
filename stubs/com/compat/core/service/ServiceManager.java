// Stand-in for the service keep-alive compat SDK's ServiceManager: keeps track of which
// BaseService classes are running in this process.
package com.compat.core.service;

import android.app.Service;

import java.util.HashSet;
import java.util.Set;

public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Set<Class<?>> running = new HashSet<>();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onServiceCreate(Service service) {
        running.add(service.getClass());
    }

    public synchronized void onServiceDestroy(Service service, Class<?> serviceClass) {
        running.remove(serviceClass);
    }

    public synchronized boolean isRunning(Class<?> serviceClass) {
        return running.contains(serviceClass);
    }
}
