// Stand-in for the billing SDK's usage hook (not served): the app implements it to record the
// SDK's events.
package com.daltedex.billing.usage;

import java.util.Map;

public interface UsageRecorder {

    void record(String event);

    void record(String event, String value);

    void record(String event, Map map);
}
