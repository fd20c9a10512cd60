package daltedex.sevenmins.sport.course.plan;

import android.view.View;
import android.view.ViewStub;

import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;

/**
 * The "plan in progress" part of the home plan card: how far the user is in the current plan.
 */
public interface PlanDisplay {

    /**
     * Inflates this display into the card's stub and returns its view.
     */
    View inflatePlanView(ViewStub stub);

    void showCourse(CourseWithExerciseData course);

    /**
     * Shows the plan from its first day again.
     */
    void reset();
}
