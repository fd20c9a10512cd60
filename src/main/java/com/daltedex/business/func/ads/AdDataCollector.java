package com.daltedex.business.func.ads;

import com.daltedex.business.bbase;
import com.mobutils.android.mediation.sdk.IAdDataCollector;

import java.util.Map;

/**
 * Passes the mediation SDK's own events on to usage.
 */
public class AdDataCollector implements IAdDataCollector {
    @Override
    public void recordData(String path, Map<String, Object> data) {
        bbase.usage().record(path, data);
    }
}
