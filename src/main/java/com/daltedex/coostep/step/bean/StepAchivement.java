package com.daltedex.coostep.step.bean;

/**
 * A step tier and on how many days it was reached.
 */
public class StepAchivement {

    private final int stepAchive;
    private final int achiveCount;

    public StepAchivement(int stepAchive, int achiveCount) {
        this.stepAchive = stepAchive;
        this.achiveCount = achiveCount;
    }

    public int getStepAchive() {
        return stepAchive;
    }

    public int getAchiveCount() {
        return achiveCount;
    }
}
