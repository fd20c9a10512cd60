/*
 * Holds the course list and the divisions that group it, as the course list request returns them.
 */
package com.daltedex.fit.course.request.result;

import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitDivisionWithCourse;

import java.util.List;

/**
 * The course list: every course and the divisions that group them.
 */
public class ExerciseResult {

    private List<FitCourse> courses;
    private List<FitDivisionWithCourse> divisions;

    public ExerciseResult(List<FitCourse> courses, List<FitDivisionWithCourse> divisions) {
        this.courses = courses;
        this.divisions = divisions;
    }

    public List<FitCourse> getCourses() {
        return courses;
    }

    public List<FitDivisionWithCourse> getDivisions() {
        return divisions;
    }

    /**
     * A null or empty course list counts as empty even when divisions exist, and the course list
     * request then treats the cache as missing.
     */
    public boolean isEmpty() {
        return courses == null || courses.isEmpty();
    }
}
