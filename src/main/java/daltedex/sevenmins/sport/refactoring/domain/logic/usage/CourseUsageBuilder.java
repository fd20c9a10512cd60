/*
 * Collects the values of one analytics event in a map held by a fluent builder around a course,
 * then passes the map and an event name to Analytics.record. Each with- method adds one group of
 * keys and returns the same builder, so calls can be chained. A later put with the same key
 * replaces the earlier value, so the order of the calls decides which value is kept. The map is
 * kept after recording, so record can be called again and sends the same parameters.
 */
package daltedex.sevenmins.sport.refactoring.domain.logic.usage;

import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitExerciseExt;

import java.util.HashMap;
import java.util.Map;

import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.bbase.UsageParams;
import daltedex.sevenmins.sport.refactoring.common.Analytics;

/**
 * Builds the parameters of a course usage event from the course and the user's settings.
 */
public class CourseUsageBuilder {

    public static class UsageBuilder {

        private final FitCourse course;
        private final Map<String, Object> params = new HashMap<>();

        public UsageBuilder(FitCourse course) {
            this.course = course;
        }

        public UsageBuilder withCourseId() {
            return put("course_id", course.getCourseId());
        }

        public UsageBuilder withCourseName() {
            return put("course_name", course.getName());
        }

        public UsageBuilder withCourseType() {
            return put("course_type", course.getCourseType());
        }

        /**
         * Only a course played from one of its sub courses has a sub course id.
         */
        public UsageBuilder withSubCourseId() {
            if (course instanceof FitExerciseExt) {
                put("sub_course_id", ((FitExerciseExt) course).getSubCourseId());
            }
            return this;
        }

        public UsageBuilder withCourseInfo() {
            return withCourseId().withCourseName().withCourseType();
        }

        /**
         * The sex id is always added, while a missing goal is recorded as an empty string rather
         * than left out.
         */
        public UsageBuilder withUserInfo() {
            SMSettings settings = SMSettings.getInstance();
            put("sex", settings.getSex().getId());
            SMSettings.Goal goal = settings.getGoal();
            return put("goal", goal == null ? "" : goal.getId());
        }

        public UsageBuilder withCommonParams() {
            // Common parameters are merged over the keys already in the map, so they replace
            // course or user keys with the same name when they are added after them.
            return putAll(UsageParams.getCommonParams());
        }

        public UsageBuilder withParams(Map<String, ?> values) {
            return putAll(values);
        }

        public UsageBuilder put(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public UsageBuilder putAll(Map<String, ?> values) {
            // A null map adds nothing.
            if (values != null) {
                params.putAll(values);
            }
            return this;
        }

        /**
         * The parameters are complete; the builder records them from here on.
         */
        public UsageBuilder build() {
            // Returns the same builder without copying the map, so values put after build still go
            // into the recorded event.
            return this;
        }

        public void record(String event) {
            Analytics.record(event, params);
        }
    }
}
