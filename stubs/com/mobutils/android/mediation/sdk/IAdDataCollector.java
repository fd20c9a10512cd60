// Stand-in for the unavailable mobutils ad-mediation SDK: the sink the SDK reports its own events to.
package com.mobutils.android.mediation.sdk;

import java.util.Map;

public interface IAdDataCollector {
    void recordData(String path, Map<String, Object> data);
}
