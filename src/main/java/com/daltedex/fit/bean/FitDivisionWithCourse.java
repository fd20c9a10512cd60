/*
 * Adds an in-memory FitCourse list to a division; copyFrom copies the division fields through the
 * parent, then shares the source's course list reference.
 */
package com.daltedex.fit.bean;

import java.io.Serializable;
import java.util.List;

public class FitDivisionWithCourse extends FitDivision implements Serializable {
    List<FitCourse> courseList;

    public void copyFrom(FitDivisionWithCourse course) {
        if (course == null) {
            return;
        }

        super.copyFrom(course);

        courseList = course.courseList;
    }

    public List<FitCourse> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<FitCourse> courseList) {
        this.courseList = courseList;
    }
}
