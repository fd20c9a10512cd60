/*
 * Keeps a single row of running workout totals, mapped both to a LiteOrm table and to JSON field
 * names through Gson annotations. The totals are count, valid count, total days, streak, calories,
 * duration and the last start and finish times. increaseExerciseRecord folds one ExerciseRecord
 * into these totals and compares it with the lastFinishTime left by the previous call. That is how
 * it decides whether a new day has begun and whether the streak continues, so the logic assumes
 * records arrive in finishing order. fillUserId sets the primary key to "0", which is also the
 * column default. getMinutes, getSecond and getTotalKcal derive display values from the raw sums.
 */
package daltedex.sevenmins.sport.database.workoutSummary;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.utils.DateUtils;

import java.io.Serializable;
import java.util.Calendar;

@Table("a_workout_summary")
public class WorkoutStatisticsBean implements Serializable {

    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_TOTAL_COUNT = "total_count";
    public static final String COLUMN_TOTAL_DAYS = "total_days";
    public static final String COLUMN_SUCCESSIVE_DAYS = "successive_days";
    public static final String COLUMN_LAST_START_TIME = "column_last_start_time";
    public static final String COLUMN_LAST_FINISH_TIME = "column_last_finish__time";
    public static final String COLUMN_WORKOUT_START_COUNT = "workout_start_count";
    public static final String COLUMN_CALORIE = "total_calorie";
    public static final String COLUMN_TOTAL_WORKOUT_DURATION = "total_workout_duration";
    public static final String COLUMN_VALID_COUNT = "valid_count";

    /**
     * The app assigns this primary key (BY_MYSELF), not the database; fillUserId writes "0".
     */
    @Column(COLUMN_USER_ID)
    @PrimaryKey(AssignType.BY_MYSELF)
    @Default("0")
    private String userId;

    @Expose
    @SerializedName("total_times")
    @Column(COLUMN_TOTAL_COUNT)
    private int totalCount;

    @Expose
    @SerializedName("valid_count")
    @Column(COLUMN_VALID_COUNT)
    private int validCount;

    @Expose
    @SerializedName("total_days")
    @Column(COLUMN_TOTAL_DAYS)
    private int totalDays;

    @Expose
    @SerializedName("successive_days")
    @Column(COLUMN_SUCCESSIVE_DAYS)
    private int successiveDays;

    @Expose
    @SerializedName("last_start_time")
    @Column(COLUMN_LAST_START_TIME)
    private long lastStartTime;		// 最后开始健身的时间
    @Expose
    @SerializedName("last_finish_time")
    @Column(COLUMN_LAST_FINISH_TIME)
    private long lastFinishTime;	//最后完成健身的时间

    /**
     * workoutStartCount is zero until the first record is folded in, which is how
     * increaseExerciseRecord detects its first call.
     */
    @Expose
    @SerializedName("workout_start_count")
    @Column(COLUMN_WORKOUT_START_COUNT)
    private int workoutStartCount;//完成健身次数，每start一次就+1

    /**
     * 总消耗，单位：cal * 1000
     */
    @Expose
    @SerializedName("total_calorie")
    @Column(COLUMN_CALORIE)
    private long totalCalorie;

    /**
     * getMinutes and getSecond treat this sum as seconds.
     */
    @Expose
    @SerializedName("total_duration")
    @Column(COLUMN_TOTAL_WORKOUT_DURATION)
    private long totalWorkoutDuration;

    public void fillUserId() {
        userId = "0";
    }

    /**
     * Records that are null or have an empty course id are ignored. Only complete records raise
     * totalCount, while validCount counts every accepted record.
     */
    public void increaseExerciseRecord(ExerciseRecord record) {
        if (null == record || TextUtils.isEmpty(record.getCourseId())) {
            return;
        }
        if (record.isComplete()) {
            totalCount++;
        }
        validCount++;
        // The first record ever starts both the day count and the streak at 1.
        if (workoutStartCount == 0) {
            setTotalDays(1);
            setSuccessiveDays(1);
        } else if (!DateUtils.isSameDay(record.getEndTime(), getLastFinishTime())) {
            // The record ends on a different calendar day from the last finish. The streak grows
            // only if the last finish was exactly the day before this record's end. For example, a
            // last finish on Monday and an end on Tuesday gives streak + 1, while an end on
            // Wednesday resets the streak to 1. A second record on the same day changes neither
            // value.
            setTotalDays(getTotalDays() + 1);
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTimeInMillis(record.getEndTime());
            lastCal.add(Calendar.DATE, -1);
            if (DateUtils.isSameDay(lastCal.getTimeInMillis(), getLastFinishTime())) {
                successiveDays++;
            } else {
                setSuccessiveDays(1);
            }
        }
        // Calories are summed in the cal * 1000 unit noted on the field.
        totalCalorie += record.getCalorie();
        totalWorkoutDuration += record.getWorkoutDuration();
        // These are updated after the day checks so that the next call compares against this
        // record's end time.
        setLastStartTime(record.getStartTime());
        setLastFinishTime(record.getEndTime());
        workoutStartCount++;
    }

    /**
     * Rounds to the nearest minute: 90 seconds gives 1.5, which rounds to 2, and 89 seconds gives
     * 1.
     */
    public int getMinutes() {
        return (int) Math.round(totalWorkoutDuration / 60.0);
    }

    public int getSecond() {
        return (int) (totalWorkoutDuration);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public int getSuccessiveDays() {
        return successiveDays;
    }

    public void setSuccessiveDays(int successiveDays) {
        this.successiveDays = successiveDays;
    }

    public long getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(long lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    public long getLastFinishTime() {
        return lastFinishTime;
    }

    public void setLastFinishTime(long lastFinishTime) {
        this.lastFinishTime = lastFinishTime;
    }

    public int getWorkoutStartCount() {
        return workoutStartCount;
    }

    public void setWorkoutStartCount(int workoutStartCount) {
        this.workoutStartCount = workoutStartCount;
    }

    public long getTotalCalorie() {
        return totalCalorie;
    }

    /**
     * Integer division drops the remainder, so a totalCalorie of 2500 returns 2.
     */
    public long getTotalKcal() {
        return (long) (totalCalorie / 1000);
    }

    public void setTotalCalorie(long totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public long getTotalWorkoutDuration() {
        return totalWorkoutDuration;
    }

    public void setTotalWorkoutDuration(long totalWorkoutDuration) {
        this.totalWorkoutDuration = totalWorkoutDuration;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

}
