/*
 * Serializable totals of workout activity: active days, calories, workout counts and durations,
 * each both overall and for today. Durations go in as seconds and come out of their getters as
 * whole minutes.
 */
package daltedex.sevenmins.sport.refactoring.data.bean;

import java.io.Serializable;

public class WorkoutExerciseStatisticsBean implements Serializable {
    /**
     * Fields are package-private, so code in the same package can read the raw second values
     * without the conversion to minutes.
     */
    int days;
    long kcal;
    long totalDuration; // second
    long todayDuration; // second
    long times;
    long todayTimes;
    long todayKcal;

    public long getKcal() {
        return kcal;
    }

    public void setKcal(long kcal) {
        this.kcal = kcal;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public long getTotalDuration() {
        // Integer division truncates: 150 seconds gives 2 minutes and 59 seconds gives 0, so
        // passing this value back to the setter would change its unit.
        return totalDuration / 60;
    }

    /**
     * Takes seconds, while the matching getter returns minutes.
     */
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getTodayDuration() {
        return todayDuration / 60;
    }

    public void setTodayDuration(long todayDuration) {
        this.todayDuration = todayDuration;
    }

    public long getTimes() {
        return times;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public long getTodayTimes() {
        return todayTimes;
    }

    public void setTodayTimes(long todayTimes) {
        this.todayTimes = todayTimes;
    }

    public long getTodayKcal() {
        return todayKcal;
    }

    public void setTodayKcal(long todayKcal) {
        this.todayKcal = todayKcal;
    }
}
