/*
 * Duration, calorie and kcal values that FitCourse implements.
 */
package com.daltedex.fit.bean;

public interface FitCourseBaseWrapper {
    int getDuration();

    int getCal();

    int getKcal();
}
