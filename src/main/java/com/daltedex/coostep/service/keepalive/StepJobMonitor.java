package com.daltedex.coostep.service.keepalive;

import com.compat.core.service.ServiceManager;
import com.daltedex.coostep.service.stepservice.StepCounterService;

/**
 * Tells the keep-alive job whether the step service is running.
 */
public class StepJobMonitor {

    public static boolean isAlive() {
        return ServiceManager.getInstance().isRunning(StepCounterService.class);
    }
}
