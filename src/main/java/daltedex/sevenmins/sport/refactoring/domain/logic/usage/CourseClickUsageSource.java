/*
 * Describes where a course click came from: a source tag, up to two path strings and an optional
 * map of extra parameters. Callers add extras one at a time with putExtra, then copy them into
 * another parameter map with fillUsageParam.
 */
package daltedex.sevenmins.sport.refactoring.domain.logic.usage;

import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CourseClickUsageSource implements Serializable {
    @HiUsageHelper.UsageSourceDef String source;
    String usagePath;
    String usagePath2;
    Map<String, Object> param;

    public CourseClickUsageSource() {
    }

    public CourseClickUsageSource(String source, String usagePath) {
        this.source = source;
        this.usagePath = usagePath;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUsagePath() {
        return usagePath;
    }

    public void setUsagePath(String usagePath) {
        this.usagePath = usagePath;
    }

    public String getUsagePath2() {
        return usagePath2;
    }

    public void setUsagePath2(String usagePath2) {
        this.usagePath2 = usagePath2;
    }

    /**
     * The map is created lazily on the first call, so an instance with no extras keeps param null.
     * A repeated key overwrites the earlier value.
     */
    public void putExtra(String key, Object value) {
        if (param == null) {
            param = new HashMap<>();
        }
        param.put(key, value);
    }

    /**
     * Copies every stored extra into the given map and overwrites keys already there. It does
     * nothing when map is null or no extras were added.
     */
    public void fillUsageParam(Map<String, Object> map) {
        if (map != null && param != null && !param.isEmpty()) {
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
