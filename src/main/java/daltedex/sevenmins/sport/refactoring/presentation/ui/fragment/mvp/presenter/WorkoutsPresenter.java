/*
 * Builds the home list data on the calling thread. It reads the history courses and the stored
 * course server answer, turns each course group into a section of courses with their records
 * attached, finds the plan from the latest challenge record, and cuts the history to HISTORY_SIZE.
 * It passes the result to the attached view with the force flag. Nothing happens while no view is
 * attached, so attachView must come before loadData.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.mvp.presenter;

import com.daltedex.fit.FitCourseManager;
import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitDivisionWithCourse;
import com.daltedex.fit.course.request.result.ExerciseResult;

import java.util.ArrayList;
import java.util.List;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.StateMarker;
import daltedex.sevenmins.sport.database.challenge.ChallengeRecord;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.WorkoutData;
import daltedex.sevenmins.sport.refactoring.domain.workout.WorkoutHistoryRepository;
import daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.mvp.WorkoutsContract;

/**
 * Builds the home list from the stored course server answer and the user's records: the plan is
 * the latest open plan record of a known course, each course group of the server becomes a
 * section, and the history holds the last courses started.
 */
public class WorkoutsPresenter implements WorkoutsContract.Presenter {

    /**
     * The home list shows at most this many recent courses.
     */
    private static final int HISTORY_SIZE = 3;

    private WorkoutsContract.WorkoutsView view;

    @Override
    public void attachView(WorkoutsContract.WorkoutsView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void loadData(boolean remote, boolean force) {
        // A detached view gets no data, and the repositories are not read.
        if (view == null) {
            return;
        }
        List<CourseWithExerciseData> history = WorkoutHistoryRepository.getInstance().getHistoryCourses();
        ExerciseResult result = FitCourseManager.getInstance().getExerciseResult();
        List<WorkoutData.Section> sections = new ArrayList<>();
        // Groups whose course list is empty are skipped, so the adapter never shows a section
        // title with no courses under it.
        for (FitDivisionWithCourse division : result.getDivisions()) {
            List<CourseWithExerciseData> courses = new ArrayList<>();
            for (FitCourse course : division.getCourseList()) {
                courses.add(withRecords(course, history));
            }
            if (!courses.isEmpty()) {
                sections.add(new WorkoutData.Section(division.getName(), courses));
            }
        }
        // Math.min guards short histories: 2 entries give subList(0, 2), and an empty history
        // gives an empty list. subList is a view over history, not a copy.
        WorkoutData data = new WorkoutData(loadPlan(history), sections,
                history.subList(0, Math.min(HISTORY_SIZE, history.size())), remote);
        view.onWorkoutDataLoaded(data, force);
    }

    private static CourseWithExerciseData loadPlan(List<CourseWithExerciseData> history) {
        ChallengeRecord record = ExerciseRecordRepository.getInstance().getLatestChallengeRecord();
        // A plan exists only when the latest challenge record is open and was not stopped by the
        // user. Its course must also still be known to FitCourseManager.
        if (record == null || record.getState() != StateMarker.STATE_OPEN || record.isUserStop()) {
            return null;
        }
        FitCourse course = FitCourseManager.getInstance().getCourse(record.getCourseId());
        if (course == null) {
            return null;
        }
        // withRecords may copy a challenge record from history, but the latest challenge record
        // then replaces it, so the plan always shows the current record.
        CourseWithExerciseData plan = withRecords(course, history);
        plan.setChallengeCourseBean(record);
        return plan;
    }

    /**
     * The course with the summary and plan record the history has for it.
     */
    private static CourseWithExerciseData withRecords(FitCourse course, List<CourseWithExerciseData> history) {
        CourseWithExerciseData data = new CourseWithExerciseData();
        data.copyFrom(course);
        // The loop does not stop at the first match. If history holds the same course id more than
        // once, the last entry's summary and record win, and a course with no match keeps both
        // unset.
        for (CourseWithExerciseData done : history) {
            if (done.getCourseId().equals(course.getCourseId())) {
                data.setCourseWorkoutInfoBean(done.getCourseWorkoutInfoBean());
                data.setChallengeCourseBean(done.getChallengeCourseBean());
            }
        }
        return data;
    }
}
