package daltedex.sevenmins.sport.course.singleCourse;

import com.daltedex.fit.bean.FitExerciseExt;

import daltedex.sevenmins.sport.database.DatabaseExecutors;
import daltedex.sevenmins.sport.database.ExerciseRecordRepository;

import android.os.Handler;
import android.os.Looper;

/**
 * Tracks which workout of a single course comes next: the number of times the user has completed
 * it (zero-based index of the next run).
 */
public class SingleFragmentPresenter {

    public interface WorkoutIndexListener {
        void onWorkoutIndexChanged(int index);
    }

    private WorkoutIndexListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SingleFragmentPresenter(WorkoutIndexListener listener) {
        this.listener = listener;
    }

    /**
     * Counts the completed runs on the database thread and reports the index on the main thread.
     */
    public void setExercise(FitExerciseExt exercise) {
        if (exercise == null) {
            return;
        }
        final String courseId = exercise.getCourseId();
        final String subCourseId = exercise.isMultiCourse() ? exercise.getSubCourseId() : "";
        DatabaseExecutors.EXECUTOR.execute(() -> {
            final int done = (int) ExerciseRecordRepository.getExerciseRecordDao()
                    .countCompleted(courseId, subCourseId, true);
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onWorkoutIndexChanged(done);
                }
            });
        });
    }

    public void release() {
        listener = null;
    }
}
