package com.daltedex.fit.course.exercise;

/**
 * A playable course whose parts were cached at different times.
 */
public interface ExerciseCourseSource {
    long getEarliestCacheTime();
}
