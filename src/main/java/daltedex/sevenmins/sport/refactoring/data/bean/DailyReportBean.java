/*
 * Serializable holder for one daily report: the date, calories from courses and from steps against
 * a daily calorie target, today's steps against a step target, the workout count, the report type,
 * a report time and a duration. It has plain getters and setters with no validation. Only
 * calDailyTarget starts with a non-zero default.
 */
package daltedex.sevenmins.sport.refactoring.data.bean;

import java.io.Serializable;

public class DailyReportBean implements Serializable {
    /**
     * Starting value for calDailyTarget until setCalDailyTarget replaces it.
     */
    private static final float DEFAULT_CAL_TARGET = 100000;
    private String todayDate;
    private float courceCal;
    private float stepCal;
    private float calDailyTarget = DEFAULT_CAL_TARGET;
    /**
     * Steps and the step target default to 0, and the setters accept any int, including negatives.
     */
    private int todayStep;
    private int todayStepTarget;
    private int workoutCount;
    /**
     * Meant to hold TYPE_REPORT_MORNING or TYPE_REPORT_EVENING; setReportType accepts any int, and
     * the default 0 equals TYPE_REPORT_MORNING.
     */
    private int reportType;
    private long reportTime;
    private long duration;

    public static final int TYPE_REPORT_MORNING = 0;
    public static final int TYPE_REPORT_EVENING = 1;

    public String getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }

    public float getCourceCal() {
        return courceCal;
    }

    public void setCourceCal(float courceCal) {
        this.courceCal = courceCal;
    }

    public float getStepCal() {
        return stepCal;
    }

    public void setStepCal(float stepCal) {
        this.stepCal = stepCal;
    }

    public float getCalDailyTarget() {
        return calDailyTarget;
    }

    public void setCalDailyTarget(float calDailyTarget) {
        this.calDailyTarget = calDailyTarget;
    }

    public int getTodayStep() {
        return todayStep;
    }

    public void setTodayStep(int todayStep) {
        this.todayStep = todayStep;
    }

    public int getTodayStepTarget() {
        return todayStepTarget;
    }

    public void setTodayStepTarget(int todayStepTarget) {
        this.todayStepTarget = todayStepTarget;
    }

    public int getWorkoutCount() {
        return workoutCount;
    }

    public void setWorkoutCount(int workoutCount) {
        this.workoutCount = workoutCount;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // The static default is included too and prints as 100000.0, because a float is turned
        // into a string with a decimal part.
        return "DailyReportBean{" +
                "DEFAULT_CAL_TARGET=" + DEFAULT_CAL_TARGET +
                ", todayDate='" + todayDate + '\'' +
                ", courceCal=" + courceCal +
                ", stepCal=" + stepCal +
                ", calDailyTarget=" + calDailyTarget +
                ", todayStep=" + todayStep +
                ", todayStepTarget=" + todayStepTarget +
                ", workoutCount=" + workoutCount +
                ", reportType=" + reportType +
                ", reportTime=" + reportTime +
                ", duration=" + duration +
                '}';
    }
}
