/*
 * A mutable mark with an id, a step target, a day and a time. StepRepository.markNotified looks a
 * day's mark up by notifyDate, and when one exists it overwrites that mark's target and time
 * instead of adding a second. isNotified is true only when the day's mark holds the same target
 * that is asked about.
 */
package com.daltedex.coostep.step.bean;

/**
 * Marks that the goal-reached notice went out on a day (entity of table STEP_TARGET_NOTIFY).
 */
public class StepTargetNotify {

    /**
     * Null on a new mark; markNotified creates marks with a null id and passes them to
     * insertOrReplace.
     */
    private Long id;
    private int stepTarget;
    private String notifyDate;
    /**
     * Epoch milliseconds from System.currentTimeMillis(), taken when markNotified last wrote this
     * mark.
     */
    private long notifyTime;

    public StepTargetNotify() {
    }

    public StepTargetNotify(Long id, int stepTarget, String notifyDate, long notifyTime) {
        this.id = id;
        this.stepTarget = stepTarget;
        this.notifyDate = notifyDate;
        this.notifyTime = notifyTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStepTarget() {
        return stepTarget;
    }

    public void setStepTarget(int stepTarget) {
        this.stepTarget = stepTarget;
    }

    public String getNotifyDate() {
        return notifyDate;
    }

    public void setNotifyDate(String notifyDate) {
        this.notifyDate = notifyDate;
    }

    public long getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(long notifyTime) {
        this.notifyTime = notifyTime;
    }
}
