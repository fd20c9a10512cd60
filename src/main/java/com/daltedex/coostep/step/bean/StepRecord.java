/*
 * Plain entity holding one day's step totals. StepRecordDao reads it from STEP_RECORD and writes
 * it back, StepManager updates it as steps arrive, and the notification helper puts it into an
 * intent extra, which Serializable allows.
 */
package com.daltedex.coostep.step.bean;

import java.io.Serializable;

/**
 * One day's steps (entity of table STEP_RECORD). mActiveTime is "hours:minutes", distance is in
 * km and calories in kcal.
 */
public class StepRecord implements Serializable {

    /**
     * Null until the row is inserted; the DAO then stores the generated row id here.
     */
    private Long id;
    private int totalStep;
    private int targetStep;
    private float calories;
    private float distance;
    private String mActiveTime;
    /**
     * The day key, set by StepManager from DateHelper.getTodayDate; the table allows one row per
     * value.
     */
    private String recordDate;

    public StepRecord() {
    }

    /**
     * The argument order matches the table's columns, which StepRecordDao.readEntity relies on.
     */
    public StepRecord(Long id, int totalStep, int targetStep, float calories, float distance,
                      String mActiveTime, String recordDate) {
        this.id = id;
        this.totalStep = totalStep;
        this.targetStep = targetStep;
        this.calories = calories;
        this.distance = distance;
        this.mActiveTime = mActiveTime;
        this.recordDate = recordDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getmActiveTime() {
        return mActiveTime;
    }

    public void setmActiveTime(String mActiveTime) {
        this.mActiveTime = mActiveTime;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }
}
