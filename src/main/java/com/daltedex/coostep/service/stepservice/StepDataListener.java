package com.daltedex.coostep.service.stepservice;

import com.daltedex.coostep.step.bean.StepGoal;

/**
 * Listener of StepManager: the step count with its screen-on/off split and the goal being
 * reached, besides the screen updates of StepUpdateListener. Implementers override what they use.
 */
public interface StepDataListener extends StepUpdateListener {

    default void onStepChanged(int stepCount, float cal, float distance, String stepRecordDate,
                               int inScreenSteps, int outScreenSteps) {
    }

    default void onStepTargetAchieved(int limit, float calLimit, float distanceLimit, String date,
                                      StepGoal achivedStepGoal, StepGoal nextStepGoal) {
    }

    @Override
    default void onStepUpdated(int steps, float calories, float distance, String activeTime, int remainSteps, int targetSteps) {
    }

    @Override
    default void onGoalUpdated(int totalSteps, float calories, float distance, String activeTime, StepGoal currentGoal, StepGoal nextGoal) {
    }
}
