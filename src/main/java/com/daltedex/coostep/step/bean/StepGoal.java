/*
 * Holds one goal-tier row for greenDAO, which StepTargetDao maps to table STEP_TARGET: a key, a
 * level, the step count and a custom flag, with the getters and setters the DAO uses to read and
 * write it.
 */
package com.daltedex.coostep.step.bean;

/**
 * A step goal tier (entity of table STEP_TARGET). byCustom is 1 for a goal the user typed in.
 */
public class StepGoal {

    private Long id;
    private int level;
    private int stepTarget;
    private int byCustom;

    public StepGoal() {
    }

    public StepGoal(Long id, int level, int stepTarget, int byCustom) {
        this.id = id;
        this.level = level;
        this.stepTarget = stepTarget;
        this.byCustom = byCustom;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStepTarget() {
        return stepTarget;
    }

    public void setStepTarget(int stepTarget) {
        this.stepTarget = stepTarget;
    }

    /**
     * A second getter for the same field as getStepTarget, so both names return one value.
     */
    public int getTargetStep() {
        return stepTarget;
    }

    public int getByCustom() {
        return byCustom;
    }

    public void setByCustom(int byCustom) {
        this.byCustom = byCustom;
    }
}
