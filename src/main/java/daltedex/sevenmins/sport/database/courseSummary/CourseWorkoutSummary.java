/*
 * Keeps one running summary of a user's workouts on one course, stored in the a_course_summary
 * table through LiteOrm annotations and turned into JSON through Gson annotations. A caller first
 * sets the user with fillUserId and then derives the primary key with buildId. Each session is
 * then folded in by passing its ExerciseRecord to increaseExerciseRecord, which updates the
 * counters, the day streak, calories, duration and the last start and finish times. The static
 * from method copies every field, so a summary can be changed without touching the instance it
 * came from.
 */
package daltedex.sevenmins.sport.database.courseSummary;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.database.UserIdProvider;
import daltedex.sevenmins.sport.utils.DateUtils;

import java.io.Serializable;
import java.util.Calendar;

@Table("a_course_summary")
public class CourseWorkoutSummary implements Serializable {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COURSE_ID = "course_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_COURSE_TYPE = "course_type";
    public static final String COLUMN_TOTAL_COUNT = "total_count";
    public static final String COLUMN_TOTAL_DAYS = "total_days";
    public static final String COLUMN_SUCCESSIVE_DAYS = "successive_days";
    public static final String COLUMN_LAST_START_TIME = "last_start_time";
    public static final String COLUMN_LAST_FINISH_TIME = "last_finish_time";
    public static final String COLUMN_WORKOUT_START_COUNT = "workout_start_count";
    public static final String COLUMN_VALID_COUNT = "valid_count";
    public static final String COLUMN_CALORIE = "total_calorie";
    public static final String COLUMN_TOTAL_WORKOUT_DURATION = "total_workout_duration";

    /**
     * The key is assigned by the code, not by the database, so buildId must run before the row is
     * saved.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(COLUMN_ID)
    private String id;

    @Column(COLUMN_USER_ID)
    @Default("0")
    private String userId;

    @Expose
    @SerializedName("course_id")
    @Column(COLUMN_COURSE_ID)
    private String courseId;

    @Expose
    @Column(COLUMN_COURSE_TYPE)
    @SerializedName("course_type")
    private int courseType;

    /**
     * Counts only records flagged complete. validCount counts records that pass isExerciseValid,
     * and workoutStartCount counts every matching record, valid or not.
     */
    @Expose
    @Column(COLUMN_TOTAL_COUNT)
    @SerializedName("total_times")
    private int totalCount;

    @Expose
    @Column(COLUMN_TOTAL_DAYS)
    @SerializedName("total_days")
    private int totalDays;

    @Expose
    @SerializedName("successive_days")
    @Column(COLUMN_SUCCESSIVE_DAYS)
    private int successiveDays;

    @Expose
    @SerializedName("last_start_time")
    @Column(COLUMN_LAST_START_TIME)
    private long lastStartTime;

    @Expose
    @SerializedName("last_finish_time")
    @Column(COLUMN_LAST_FINISH_TIME)
    private long lastFinishTime;

    /**
     * Zero means no record has been folded in yet, which increaseExerciseRecord uses to start the
     * day counters at 1.
     */
    @Expose
    @SerializedName("workout_start_count")
    @Column(COLUMN_WORKOUT_START_COUNT)
    private int workoutStartCount;

    @Expose
    @SerializedName(COLUMN_VALID_COUNT)
    @Column(COLUMN_VALID_COUNT)
    private int validCount;

    @Expose
    @SerializedName(COLUMN_CALORIE)
    @Column(COLUMN_CALORIE)
    private long totalCalorie;

    @Expose
    @SerializedName("total_duration")
    @Column(COLUMN_TOTAL_WORKOUT_DURATION)
    private long totalWorkoutDuration;


    /**
     * Must run before buildId, otherwise the key string begins with "null".
     */
    public void fillUserId() {
        setUserId(UserIdProvider.currentUserId());
    }

    /**
     * Example: user "42" and course "abs" give "42_abs", so a user and course pair always yields
     * the same key, and that key names a single row.
     */
    public void buildId() {
        setId(getUserId() +"_"+ courseId);
    }

    /**
     * A null record or one with a different course id changes nothing. TextUtils.equals also
     * treats two null course ids as equal. Calories, duration, validCount and the day counters
     * move only for records that pass isExerciseValid.
     */
    public void increaseExerciseRecord(ExerciseRecord record) {
        if (record != null && TextUtils.equals(courseId, record.getCourseId())) {
            if (record.isComplete()) {
                totalCount += 1;
            }
            if (record.isExerciseValid()) {
                validCount += 1;
                // The first valid record sets both day counters to 1. A later valid record that
                // follows an invalid one is compared with the invalid one's finish time.
                if (workoutStartCount == 0 || totalDays == 0) {
                    setTotalDays(1);
                    setSuccessiveDays(1);
                } else if (!DateUtils.isSameDay(record.getEndTime(), getLastFinishTime())) {
                    setTotalDays(getTotalDays() + 1);
                    // Example: the last finish is Mon 21:00 and the record ends Tue 07:30;
                    // stepping back one day gives Mon 07:30, the same day, so the streak grows. A
                    // record ending Wed gives Tue 07:30, which is not the same day, so the streak
                    // resets to 1.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(record.getEndTime());
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    if (DateUtils.isSameDay(cal.getTimeInMillis(), getLastFinishTime())) {
                        successiveDays += 1;
                    } else {
                        setSuccessiveDays(1);
                    }
                }
                totalCalorie += record.getCalorie();
                // Adds the record's planned duration (getTargetDuration), not the value returned
                // by getWorkoutDuration.
                totalWorkoutDuration += record.getTargetDuration();
            }
            // These run after the day checks, which must compare against the previous
            // lastFinishTime. Moving them earlier would make every record look like a same-day
            // workout. They also run for records that fail isExerciseValid.
            setLastStartTime(record.getStartTime());
            setLastFinishTime(record.getEndTime());
            workoutStartCount += 1;
        }
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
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
     * Sets totalCalorie; it is the only setter for that field.
     */
    public void setKcalorie(long totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public long getTotalWorkoutDuration() {
        return totalWorkoutDuration;
    }

    public void setTotalWorkoutDuration(long totalWorkoutDuration) {
        this.totalWorkoutDuration = totalWorkoutDuration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    /**
     * String fields share the same immutable objects. A null origin throws NullPointerException.
     */
    public static CourseWorkoutSummary from(CourseWorkoutSummary origin) {
        CourseWorkoutSummary cwc = new CourseWorkoutSummary();
        cwc.id = origin.id;
        cwc.userId = origin.userId;
        cwc.courseId = origin.courseId;
        cwc.courseType = origin.courseType;
        cwc.totalCount = origin.totalCount;
        cwc.totalDays = origin.totalDays;
        cwc.successiveDays = origin.successiveDays;
        cwc.lastStartTime = origin.lastStartTime;
        cwc.lastFinishTime = origin.lastFinishTime;
        cwc.workoutStartCount = origin.workoutStartCount;
        cwc.totalCalorie = origin.totalCalorie;
        cwc.totalWorkoutDuration = origin.totalWorkoutDuration;
        cwc.validCount = origin.validCount;
        return cwc;
    }
}
