/*
 * One entry of a course's content array: a string id, a duration and a rest duration, named in
 * JSON by the private constants. FitCourse parses its content text into these. For multi courses
 * it skips entries whose id is empty or "__REST__" when counting valid sub courses.
 */
package com.daltedex.fit.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FitCourseContent implements Serializable {
    private final static String COLUMN_STRING_ID = "id";
    private final static String COLUMN_DURATION = "duration";
    private final static String COLUMN_REST_DURATION = "rest_duration";

    @SerializedName(COLUMN_STRING_ID)
    String stringId;

    @SerializedName(COLUMN_DURATION)
    int duration;

    @SerializedName(COLUMN_REST_DURATION)
    int restDuration;

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRestDuration() {
        return restDuration;
    }

    public void setRestDuration(int restDuration) {
        this.restDuration = restDuration;
    }
}
