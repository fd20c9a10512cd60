package com.daltedex.coostep.service.stepservice;

import com.daltedex.business.bbase;

/**
 * Log lines of the step counter.
 */
public class StepLogger {

    public static void logAchieveNotify(String tag, int stepTarget) {
        bbase.log(tag, "achieve notify, stepTarget: " + stepTarget);
    }
}
