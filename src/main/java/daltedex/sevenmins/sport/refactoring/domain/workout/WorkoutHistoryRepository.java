/*
 * Lists the current user's course summaries by last start time, newest first, and turns each one
 * into a CourseWithExerciseData. For each summary it looks up the course in FitCourseManager,
 * copies the course into the data and attaches the summary. It then queries that course's plan
 * records for the same user, newest start first, and attaches the first one. The result keeps the
 * order of the summaries and can be shorter than the list of summaries.
 */
package daltedex.sevenmins.sport.refactoring.domain.workout;

import com.daltedex.fit.FitCourseManager;
import com.daltedex.fit.bean.FitCourse;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import daltedex.sevenmins.sport.database.SMDataHelper;
import daltedex.sevenmins.sport.database.UserIdProvider;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.database.courseSummary.CourseWorkoutSummary;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;

/**
 * The courses the user has started, last started first, each with its summary and plan record.
 */
public class WorkoutHistoryRepository {

    /**
     * Created eagerly and holds no state, so one instance serves every caller.
     */
    private static final WorkoutHistoryRepository INSTANCE = new WorkoutHistoryRepository();

    public static WorkoutHistoryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Courses the course server no longer knows are left out.
     */
    public List<CourseWithExerciseData> getHistoryCourses() {
        LiteOrm orm = SMDataHelper.getInstance().getLiteOrm();
        String userId = UserIdProvider.currentUserId();
        // The user id filter keeps other users' summaries out, and sorting by last start time puts
        // the most recently started course first.
        List<CourseWorkoutSummary> summaries = orm.query(new QueryBuilder<>(CourseWorkoutSummary.class)
                .where(CourseWorkoutSummary.COLUMN_USER_ID + "=?", userId)
                .appendOrderDescBy(CourseWorkoutSummary.COLUMN_LAST_START_TIME));
        List<CourseWithExerciseData> courses = new ArrayList<>();
        for (CourseWorkoutSummary summary : summaries) {
            FitCourse course = FitCourseManager.getInstance().getCourse(summary.getCourseId());
            if (course == null) {
                continue;
            }
            CourseWithExerciseData data = new CourseWithExerciseData();
            data.copyFrom(course);
            data.setCourseWorkoutInfoBean(summary);
            // This runs one query per course and reads all of that course's plan records in
            // start-time order; only the newest is used, the same record
            // ChallengeRepository.getLatestRecord gets with a limit of one.
            List<ChallengeRecord> records = orm.query(new QueryBuilder<>(ChallengeRecord.class)
                    .where(ChallengeRecord.COLUMN_USER_ID + "=?", userId)
                    .whereAppend(" AND " + ChallengeRecord.COLUMN_COURSE_ID + "=?", summary.getCourseId())
                    .appendOrderDescBy(ChallengeRecord.COLUMN_START_TIME));
            if (!records.isEmpty()) {
                data.setChallengeCourseBean(records.get(0));
            }
            courses.add(data);
        }
        return courses;
    }
}
