/*
 * Holds one set of course data: courses, sub courses, actions, divisions and a version string,
 * plus a validity flag. The lists are plain references that are shared when copied.
 */
package com.daltedex.fit.bean;

import java.io.Serializable;
import java.util.List;

public class FitCourseConfig implements Serializable {

    /**
     * Set only through setValid. copyFrom leaves it untouched.
     */
    boolean valid;
    List<FitCourse> courses;
    List<FitSubCourse> subCourses;
    List<FitCourseAction> actions;

    List<FitDivision> divisions;

    String version;

    /**
     * src must be non-null. The lists are copied as references, so both configs share them, and
     * valid keeps its current value.
     */
    public void copyFrom(FitCourseConfig srcConfig){
        this.courses = srcConfig.courses;
        this.subCourses = srcConfig.subCourses;
        this.actions = srcConfig.actions;
        this.divisions = srcConfig.divisions;
        this.version = srcConfig.version;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public List<FitCourse> getCourses() {
        return courses;
    }

    public void setCourses(List<FitCourse> courses) {
        this.courses = courses;
    }

    public List<FitSubCourse> getSubCourses() {
        return subCourses;
    }

    public void setSubCourses(List<FitSubCourse> subCourses) {
        this.subCourses = subCourses;
    }

    public List<FitCourseAction> getActions() {
        return actions;
    }

    public void setActions(List<FitCourseAction> actions) {
        this.actions = actions;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<FitDivision> getDivisions() {
        return divisions;
    }

    public void setDivisions(List<FitDivision> divisions) {
        this.divisions = divisions;
    }

}
