package com.daltedex.coostep.service.stepservice;

import com.daltedex.coostep.step.bean.StepGoal;

/**
 * Today's steps for screens: calories in kcal, distance in km, active time "h:m".
 */
public interface StepUpdateListener {
    void onStepUpdated(int steps, float calories, float distance, String activeTime, int remainSteps, int targetSteps);

    /** currentGoal is the highest tier reached (null below the first), nextGoal the one after. */
    void onGoalUpdated(int totalSteps, float calories, float distance, String activeTime, StepGoal currentGoal, StepGoal nextGoal);
}
