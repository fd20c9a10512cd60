package daltedex.sevenmins.sport.refactoring.domain.repository;

import com.daltedex.fit.bean.FitExerciseExt;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.UserIdProvider;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.database.courseSummary.CourseWorkoutSummary;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;

import java.util.List;

/**
 * Stores what the user does with a course: its plan progress and when it was last started.
 */
public class ChallengeRepository {

    private static final ChallengeRepository INSTANCE = new ChallengeRepository();

    public static ChallengeRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the plan record the course carries; the course itself comes from the course server.
     */
    public void saveCourse(CourseWithExerciseData course) {
        ChallengeRecord record = course.getChallengeCourseBean();
        if (record != null) {
            ExerciseRecordRepository.getInstance().updateChallengeRecord(record);
        }
    }

    /**
     * Counts one more start of the course and keeps its time in the course's summary.
     */
    public void updateLastPlayTime(String courseId, int courseType, long time) {
        CourseWorkoutSummary summary = summaryOf(courseId);
        if (summary == null) {
            summary = new CourseWorkoutSummary();
            summary.setCourseId(courseId);
            summary.setCourseType(courseType);
            summary.fillUserId();
            summary.buildId();
        }
        summary.setLastStartTime(time);
        summary.setWorkoutStartCount(summary.getWorkoutStartCount() + 1);
        orm().save(summary);
    }

    /**
     * A play saved as complete counts once more on its course's summary, which its start made.
     */
    public void countFinished(ExerciseRecord record) {
        CourseWorkoutSummary summary = record.isComplete() ? summaryOf(record.getCourseId()) : null;
        if (summary != null) {
            summary.setTotalCount(summary.getTotalCount() + 1);
            orm().save(summary);
        }
    }

    /**
     * The user's summary of this course (its id as CourseWorkoutSummary.buildId makes it), or null.
     */
    private CourseWorkoutSummary summaryOf(String courseId) {
        return orm().queryById(UserIdProvider.currentUserId() + "_" + courseId, CourseWorkoutSummary.class);
    }

    /**
     * The user's latest plan record of this course, or null.
     */
    public ChallengeRecord getLatestRecord(String courseId) {
        List<ChallengeRecord> list = orm().query(new QueryBuilder<>(ChallengeRecord.class)
                .where(ChallengeRecord.COLUMN_USER_ID + "=? AND " + ChallengeRecord.COLUMN_COURSE_ID + "=?",
                        UserIdProvider.currentUserId(), courseId)
                .appendOrderDescBy(ChallengeRecord.COLUMN_START_TIME)
                .limit(0, 1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * A day of a multi course is done: when it is the plan's next day, the plan record counts it
     * (stagePos counts the completed days) at this end time. A day played again counts nothing.
     */
    public void completeDay(FitExerciseExt exercise, long endTime) {
        ChallengeRecord record = getLatestRecord(exercise.getCourseId());
        if (record == null) {
            record = new ChallengeRecord();
            record.setCourseId(exercise.getCourseId());
            record.setCourseType(exercise.getCourseType());
            record.setStageCount(exercise.getCourse().getSubCourseCount());
            record.setStartTime(endTime);
        }
        if (exercise.getSubCourseIndex() != record.getStagePos()) {
            return;
        }
        record.setStagePos(record.getStagePos() + 1);
        record.setLastEndTime(endTime);
        ExerciseRecordRepository.getInstance().updateChallengeRecord(record);
    }

    private static LiteOrm orm() {
        return SMDataHelper.getInstance().getLiteOrm();
    }
}
