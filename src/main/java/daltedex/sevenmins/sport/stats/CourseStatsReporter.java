package daltedex.sevenmins.sport.stats;

import java.util.HashMap;
import java.util.Map;

import daltedex.sevenmins.sport.refactoring.common.Analytics;

/**
 * Records when a course page starts loading its course and how the load ended.
 */
public class CourseStatsReporter {

    public static void reportLoadStart(String from, String courseId, int courseType, String trigger) {
        Map<String, Object> params = buildParams(from, courseId, courseType);
        params.put("trigger", trigger);
        Analytics.record("course_detail_load_start", params);
    }

    /**
     * loadInfo is what the loader reports about the load (its time taken).
     */
    public static void reportLoadResult(String from, String courseId, int courseType, boolean success, Object loadInfo) {
        Map<String, Object> params = buildParams(from, courseId, courseType);
        params.put("success", success);
        params.put("load_info", String.valueOf(loadInfo));
        Analytics.record("course_detail_load_result", params);
    }

    private static Map<String, Object> buildParams(String from, String courseId, int courseType) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", from);
        params.put("course_id", courseId);
        params.put("course_type", courseType);
        return params;
    }
}
