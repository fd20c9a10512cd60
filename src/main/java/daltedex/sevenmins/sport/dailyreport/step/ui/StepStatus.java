/*
 * Defines the eight step stages as a lookup table. Each constant holds its stage number, the icons
 * the report views use, and the half-open step range [startStepNumber, targetStepNumber) it
 * covers. getNearestStepStatusByCurrentStepNumber maps a step count to a stage, and the views take
 * progress, remaining steps and icons from the returned constant.
 */
package daltedex.sevenmins.sport.dailyreport.step.ui;

import android.support.annotation.DrawableRes;

import daltedex.sevenmins.sport.R;

public enum StepStatus
{
    STEP_ONE(1, -1, new int[]{R.drawable.step1_inactive, R.drawable.step2_inactive, R.drawable.step3_inactive},
            R.drawable.step1, 300, 0),
    STEP_TWO(2, R.drawable.step1_active, new int[]{R.drawable.step2_inactive, R.drawable.step3_inactive, R.drawable.step4_inactive}, R.drawable.step2, 800, 300),
    STEP_THREE(3, R.drawable.step2_active, new int[]{R.drawable.step3_inactive, R.drawable.step4_inactive, R.drawable.step5_inactive}, R.drawable.step3, 1500, 800),
    STEP_FOUR(4, R.drawable.step3_active, new int[]{R.drawable.step4_inactive, R.drawable.step5_inactive, R.drawable.step6_inactive}, R.drawable.step4, 3_000, 1500),
    STEP_FIVE(5, R.drawable.step4_active, new int[]{R.drawable.step5_inactive, R.drawable.step6_inactive, R.drawable.step7_inactive}, R.drawable.step5, 5_000, 3000),
    STEP_SIX(6, R.drawable.step5_active, new int[]{R.drawable.step6_inactive, R.drawable.step7_inactive}, R.drawable.step6, 10_000, 5000),
    STEP_SEVEN(7, R.drawable.step6_active, new int[]{R.drawable.step7_inactive}, R.drawable.step7, 20_000, 10000),
    /**
     * A target of Integer.MAX_VALUE keeps every count from 20,000 upward in this stage.
     */
    STEP_EIGHT(8, R.drawable.step7_active, new int[]{}, -1, Integer.MAX_VALUE, 20_000);

    public final int stage;
    @DrawableRes
    public final int activeIcon;
    @DrawableRes
    public final int[] inactiveIcons;
    @DrawableRes
    public final int nextStatusIcon;
    public final int targetStepNumber;
    /**
     * Each stage's start equals the previous stage's target, so the ranges join without gaps. The
     * progress fraction divides by target minus start.
     */
    public final int startStepNumber;

    StepStatus(int stage, int activeIcon, int[] inactiveIcons, int nextStatusIcon, int targetStepNumber, int startStepNumber)
    {
        this.stage = stage;
        this.activeIcon = activeIcon;
        this.inactiveIcons = inactiveIcons;
        this.nextStatusIcon = nextStatusIcon;
        this.targetStepNumber = targetStepNumber;
        this.startStepNumber = startStepNumber;
    }

    /**
     * Tests each target in increasing order and returns the first stage whose target exceeds step,
     * so a count equal to a target already belongs to the next stage: 299 gives STEP_ONE and 300
     * gives STEP_TWO. Negative counts fall into STEP_ONE.
     */
    public static StepStatus getNearestStepStatusByCurrentStepNumber(int step)
    {
        return step < STEP_ONE.targetStepNumber ? STEP_ONE : step < STEP_TWO.targetStepNumber ? STEP_TWO : step < STEP_THREE.targetStepNumber ? STEP_THREE :
                step < STEP_FOUR.targetStepNumber ? STEP_FOUR : step < STEP_FIVE.targetStepNumber ? STEP_FIVE : step < STEP_SIX.targetStepNumber ? STEP_SIX :
                        step < STEP_SEVEN.targetStepNumber ? STEP_SEVEN : STEP_EIGHT;
    }
}
