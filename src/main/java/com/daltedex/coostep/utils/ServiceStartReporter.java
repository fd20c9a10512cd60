/*
 * Records a STEP_SERVICE_START usage event that carries the given service name, through
 * bbase.usage().
 */
package com.daltedex.coostep.utils;

import android.content.Context;

import com.daltedex.business.bbase;

/**
 * Records that a step service started.
 */
public class ServiceStartReporter {

    public static void reportStart(Context context, String serviceName) {
        bbase.usage().record("STEP_SERVICE_START", serviceName);
    }
}
