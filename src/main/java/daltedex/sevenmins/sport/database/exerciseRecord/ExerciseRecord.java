/*
 * Holds one workout session row in the exercise_record table: its course, how far it got through
 * the actions, calories in thousandths of a kilocalorie, start and end times in milliseconds, and
 * durations in seconds. buildId keys the row by user, course and start time. isValid and
 * isExerciseValid decide whether a session counts, and CourseWorkoutSummary.increaseExerciseRecord
 * relies on them. One from overload converts an SMRecord into a finished session, and the other
 * copies an ExerciseRecord.
 */
package daltedex.sevenmins.sport.database.exerciseRecord;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.daltedex.fit.bean.FitCourse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import daltedex.sevenmins.sport.database.base.BaseRecord;
import daltedex.sevenmins.sport.model.SMRecord;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于存储每次训练记录数据
 */
@Table(ExerciseRecord.TABLE_NAME)
public class ExerciseRecord extends BaseRecord implements Serializable {

    public static final String TABLE_NAME = "exercise_record";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_COURSE_ID = "course_id";
    public static final String COLUMN_SUBCOURSE_ID = "subcourse_id";
    public static final String COLUMN_COURSE_TYPE = "course_type";
    public static final String COLUMN_COMPLETE = "is_completed";
    public static final String COLUMN_ACTION_POS = "action_pos";
    public static final String COLUMN_ACTION_COUNT = "action_count";
    public static final String COLUMN_CALORIE = "calorie";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_END_TIME = "end_time";
    public static final String COLUMN_WORKOUT_DURATION = "workout_duration";
    public static final String COLUMN_TARGET_DURATION = "target_duration";


    @PrimaryKey(AssignType.BY_MYSELF)
    private String id;

    @Expose
    @SerializedName("course_id")
    @Column(COLUMN_COURSE_ID)
    private String courseId;

    @Expose
    @SerializedName("subcourse_id")
    @Column(COLUMN_SUBCOURSE_ID)
    private String subCourseId;

    @Expose
    @Column(COLUMN_COURSE_TYPE)
    @SerializedName("course_type")
    private int courseType;

    @Expose
    @Column(COLUMN_COMPLETE)
    @SerializedName("is_completed")
    private boolean isComplete;

    @Expose
    @Column(COLUMN_ACTION_POS)
    @SerializedName("action_pos")
    private int actionPos;

    @Expose
    @Column(COLUMN_ACTION_COUNT)
    @SerializedName("action_count")
    private int actionCount;

    @Expose
    @SerializedName("calorie")
    @Column(COLUMN_CALORIE)
    private long calorie;

    @Expose
    @SerializedName("start_time")
    @Column(COLUMN_START_TIME)
    private long startTime;

    @Column(COLUMN_END_TIME)
    @Expose
    @SerializedName("end_time")
    private long endTime;


    /**
     * 训练时长；超过预定时长的旧数据在getter方法中处理
     */
    @Expose
    @SerializedName("workout_duration")
    @Column(COLUMN_WORKOUT_DURATION)
    private long workoutDuration;

    /**
     * 预定时长
     */
    @Expose
    @SerializedName("target_duration")
    @Column(COLUMN_TARGET_DURATION)
    private long targetDuration;


    /**
     * getUserId comes from BaseRecord. Example: user "42", course "abs" and start 5000 give
     * "42_abs_5000", so two sessions with the same user, course and start time share one key.
     */
    @Override
    public void buildId() {
        String id = getUserId() + "_" + courseId + "_" + startTime;
        setId(id);
    }

    /**
     * Needs a start time above 0 and a non-null, non-empty course id; a record that fails here
     * also fails isExerciseValid.
     */
    public boolean isValid() {
        return startTime > 0 && !TextUtils.isEmpty(courseId);
    }

    /**
     * Example: actionPos 0 without completion gives false, so the summary skips it. actionPos 1 is
     * enough even if the session was not completed.
     */
    public boolean isExerciseValid() {
        return isValid() && (isComplete || actionPos >= 1); // 至少得有一个完整的训练动作数
    }

    public boolean isMultiCourse() {
        return FitCourse.isMultiCourseType(courseType);
    }

    /**
     * 从七分钟老数据中获取
     */
    public static ExerciseRecord from(SMRecord oldRecord) {
        // Returned as null when the old record has no id, so callers must handle a null result.
        ExerciseRecord record = null;
        String courseId = transferOldCourseId(oldRecord);
        if (courseId != null) {
            record = new ExerciseRecord();
            record.courseId = courseId;
            // Migrated sessions get fixed values: course type 1, ten of ten actions, and complete.
            // isExerciseValid therefore holds whenever the old create time is above 0.
            record.courseType = 1;
            record.startTime = oldRecord.getCreateTime();
            record.endTime = oldRecord.getEndTime();
            record.actionCount = 10;
            record.actionPos = 10;
            record.isComplete = true;
            // Scaled to the stored unit, and getKcal divides it back: 35 becomes 35000, which
            // reads back as 35.
            record.calorie = oldRecord.getKcalValue() * 1000L;
            // Both durations are 420 seconds, so getWorkoutDuration never takes its elapsed-time
            // branch for migrated sessions.
            record.workoutDuration = 7 * 60;
            record.targetDuration = 7 * 60;

            // Create and update times are the moment of migration, while start and end times keep
            // the old record's values.
            long now = System.currentTimeMillis();
            record.setCreateTime(now);
            record.setUpdateTime(now);
        }
        return record;
    }

    /**
     * Checks run in order and the first match wins; "classic_stage_2" becomes
     * "classic_seven_day_challenge". Ids without any of these markers pass through unchanged, and
     * only a null id yields null.
     */
    @Nullable
    private static String transferOldCourseId(SMRecord oldRecord) {
        String oldId = oldRecord.getP_id();
        if (oldId != null) {
            if (oldId.contains("classic_stage")) {
                return "classic_seven_day_challenge";
            } else if (oldId.contains("hiit_stage")) {
                return "hiit_seven_day_challenge";
            } else if (oldId.contains("tabata_stage")) {
                return "tabata_seven_day_challenge";
            } else {
                return oldId;
            }
        }
        return null;
    }

    public String getSubCourseId() {
        return subCourseId;
    }

    public void setSubCourseId(String subCourseId) {
        this.subCourseId = subCourseId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getWorkoutDuration() {
        // Example: target 420 and stored 500, with start 1000 and end 451000, give 450000 / 1000 =
        // 450. A target of 0, or a stored value at or below the target, returns the stored value.
        if (targetDuration > 0 && workoutDuration > targetDuration) { // longer than planned: use elapsed seconds instead
            return (endTime - startTime) / 1000;
        } else {
            return workoutDuration;
        }
    }

    public void setWorkoutDuration(long workoutDuration) {
        this.workoutDuration = workoutDuration;
    }

    public long getTargetDuration() {
        return targetDuration;
    }

    public void setTargetDuration(long targetDuration) {
        this.targetDuration = targetDuration;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public long getCalorie() {
        return calorie;
    }

    public void setCalorie(long calorie) {
        this.calorie = calorie;
    }

    public int getActionPos() {
        return actionPos;
    }

    public void setActionPos(int actionPos) {
        this.actionPos = actionPos;
    }

    public int getActionCount() {
        return actionCount;
    }

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    @Deprecated
    public long getDuringTime() {
        // Delegates so the old name gets the same duration adjustment.
        return getWorkoutDuration();
    }

    @Deprecated
    public void setDuringTime(long duringTime) {
        setWorkoutDuration(duringTime);
    }

    @Deprecated
    public String getCurrentDay() {
        // Formats with the default locale and time zone, and builds a new formatter on each call.
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(endTime));
    }

    public int getKcal() {
        // Integer division truncates, so 1999 gives 1.
        return (int) (calorie / 1000);
    }



    /**
     * Copies only the fields declared in this class. Values inherited from BaseRecord, such as
     * those behind getUserId and setCreateTime, are not copied.
     */
    public static ExerciseRecord from(ExerciseRecord origin) {
        ExerciseRecord record = new ExerciseRecord();
        record.id = origin.id;
        record.courseId = origin.courseId;
        record.subCourseId = origin.subCourseId;
        record.courseType = origin.courseType;
        record.isComplete = origin.isComplete;
        record.actionPos = origin.actionPos;
        record.actionCount = origin.actionCount;
        record.calorie = origin.calorie;
        record.startTime = origin.startTime;
        record.endTime = origin.endTime;
        record.workoutDuration = origin.workoutDuration;
        record.targetDuration = origin.targetDuration;
        return record;
    }
}
