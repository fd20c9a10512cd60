/*
 * Builds the course list request, whose task reads the whole cached course list and checks and
 * fills the main api's cache row.
 */
package com.daltedex.fit.course.request;

import com.daltedex.fit.FitCourseManager;
import com.daltedex.fit.course.request.result.ExerciseResult;

/**
 * The course list request (category COURSE, api "main").
 */
public class ExerciseRequest extends FitRequest<ExerciseResult> {

    private ExerciseRequest(Builder builder) {
        super(builder);
    }

    @Override
    protected RequestTask createTask() {
        return new RequestTask<ExerciseResult>(this) {
            @Override
            protected ExerciseResult loadCache() {
                ExerciseResult result = FitCourseManager.getInstance().getExerciseResult();
                // An empty list counts as no cache, so the task fetches instead of answering with
                // nothing; after a fetch, an empty list ends as "not found".
                return result.isEmpty() ? null : result;
            }

            @Override
            protected String getCacheApi() {
                return FitCourseManager.API_MAIN;
            }
        };
    }

    public static class Builder extends FitRequest.Builder<ExerciseResult> {
        public Builder() {
            super(DataCategory.COURSE);
        }

        @Override
        public FitRequest<ExerciseResult> build() {
            return new ExerciseRequest(this);
        }
    }
}
