package daltedex.sevenmins.sport.refactoring.domain.repository;

import com.litesuits.orm.LiteOrm;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.UserIdProvider;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.database.courseSummary.CourseWorkoutSummary;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;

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
        CourseWorkoutSummary summary = orm().queryById(UserIdProvider.currentUserId() + "_" + courseId, CourseWorkoutSummary.class);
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

    private static LiteOrm orm() {
        return SMDataHelper.getInstance().getLiteOrm();
    }
}
