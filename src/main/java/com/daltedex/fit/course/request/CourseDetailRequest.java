/*
 * Builds the request for one course's detail. The builder carries the course id into the request.
 * The task it creates reads the course detail cached under that id, and uses the main api's cache
 * row to judge freshness and to hold what a fetch brings.
 */
package com.daltedex.fit.course.request;

import com.daltedex.fit.FitCourseManager;
import com.daltedex.fit.course.bean.CourseDetail;

/**
 * One course with its exercises (category COURSE_DETAIL). A course id the server does not know
 * ends in a failed response.
 */
public class CourseDetailRequest extends FitRequest<CourseDetail> {

    private final String courseId;

    private CourseDetailRequest(Builder builder) {
        super(builder);
        this.courseId = builder.courseId;
    }

    @Override
    protected RequestTask createTask() {
        return new RequestTask<CourseDetail>(this) {
            @Override
            protected CourseDetail loadCache() {
                // This is read again after a successful fetch, so a null here at that point ends
                // in the failed "not found" response.
                return FitCourseManager.getInstance().getCourseDetail(courseId);
            }

            @Override
            protected String getCacheApi() {
                return FitCourseManager.API_MAIN;
            }
        };
    }

    public static class Builder extends FitRequest.Builder<CourseDetail> {
        private final String courseId;

        public Builder(String courseId) {
            super(DataCategory.COURSE_DETAIL);
            this.courseId = courseId;
        }

        @Override
        public FitRequest<CourseDetail> build() {
            return new CourseDetailRequest(this);
        }
    }
}
