package daltedex.sevenmins.sport.exercise;

import android.app.Activity;

import com.daltedex.fit.bean.FitExerciseExt;

import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;

/**
 * The guided workout player: the fragment shows the actions, the presenter keeps the session
 * clock, speaks the cues and stores the session.
 */
public interface PlayerContract {

    interface PlayerView {
        Activity getHostActivity();

        void onWorkoutComplete(ExerciseRecord record);

        void onPlayerStopped();

        void showTotalTime(String time);
    }

    interface Presenter {
        void attachView(PlayerView view);

        void setExercise(FitExerciseExt exercise);

        void startTimer();

        void pauseTimer();

        void release();

        /** Seconds the session clock has run. */
        long getPlayedTime();

        void speak(String text);

        void stopSpeaking();

        boolean isSpeaking();

        String getVoiceText(int resId);

        void completeWorkout(FitExerciseExt exercise, boolean completed, int challengeIndex);

        void saveProgress(FitExerciseExt exercise, int durationSeconds, int actionIndex);
    }
}
