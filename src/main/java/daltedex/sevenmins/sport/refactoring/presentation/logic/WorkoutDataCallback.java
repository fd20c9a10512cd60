package daltedex.sevenmins.sport.refactoring.presentation.logic;

import daltedex.sevenmins.sport.refactoring.data.bean.workout.WorkoutData;

/**
 * Gets the home workout data once it is built.
 */
public interface WorkoutDataCallback {

    void onWorkoutDataLoaded(WorkoutData data, boolean refreshRecorder);
}
