/*
 * Implements UsageRecorder by logging each event, and any value or map, under this class's tag,
 * then forwarding the same arguments to bbase.usage().
 */
package daltedex.sevenmins.sport.bbase;

import com.daltedex.billing.usage.UsageRecorder;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.JsonTools;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.Map;

public class BiUsageRecordImpl implements UsageRecorder {

    private final static String TAG = BiUsageRecordImpl.class.getSimpleName();

    @Override
    public void record(String event) {
        bbase.log(TAG, "record: " + event);
        bbase.usage().record(event);
    }

    @Override
    public void record(String event, String var) {
        bbase.log(TAG, "record: " + event + " , " + var);
        bbase.usage().record(event, var);
    }

    @Override
    public void record(String event, Map map) {
        try {
            // The map is turned into JSON only for the log line. An IOException is printed and
            // caught, so the event is still forwarded below.
            bbase.log(TAG, "record: " + event + " , " + JsonTools.buildJsonStr(map));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        bbase.usage().record(event, map);
    }
}
