/*
 * Holds one course with its list of extended exercises, and reads that list by index, giving null
 * instead of throwing when the list is absent or too short.
 */
package com.daltedex.fit.course.bean;

import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitExerciseExt;

import java.io.Serializable;
import java.util.List;

public class CourseDetail implements Serializable{

    private FitCourse course;

    private List<FitExerciseExt> exerciseExtList;

    public FitCourse getCourse() {
        return course;
    }

    public void setCourse(FitCourse course) {
        this.course = course;
    }

    /**
     * Returns the first exercise, or null when the list is null or empty, since an empty list has
     * size 0.
     */
    public FitExerciseExt getSingleCourseExercise(){
        return getExerciseAt(0);
    }

    public FitExerciseExt getExerciseAt(int index){
        if(exerciseExtList == null || index >= exerciseExtList.size()){
            return null;
        }
        return exerciseExtList.get(index);
    }

    public List<FitExerciseExt> getExerciseExtList() {
        return exerciseExtList;
    }

    public void setExerciseExtList(List<FitExerciseExt> exerciseExtList) {
        this.exerciseExtList = exerciseExtList;
    }
}
