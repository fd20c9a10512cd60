/*
 * Holds one fixed total distance, which StepDataHelper sums over every stored step record.
 */
package com.daltedex.coostep.step.bean;

/**
 * Totals over every stored day.
 */
public class StepSummary {

    private final float totalDistance;

    public StepSummary(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public float getTotalDistance() {
        return totalDistance;
    }
}
