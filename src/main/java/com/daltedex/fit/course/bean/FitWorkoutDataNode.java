/*
 * Fixed set of workout data node kinds, each carrying a lowercase string key.
 */
package com.daltedex.fit.course.bean;

public enum FitWorkoutDataNode {

    COURSE("course"),
    SUB_COURSE("sub_course"),
    ACTION("action"),
    SUBJECT("subject");

    String key;

    FitWorkoutDataNode(String key){
        this.key = key;
    }

    public String getKey(){
        return key;
    }

}
