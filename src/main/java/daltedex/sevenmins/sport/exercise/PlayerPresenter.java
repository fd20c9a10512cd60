/*
 * Runs one workout session on the main thread. setExercise keeps the exercise and stamps the start
 * time; startTimer and pauseTimer post and remove a self-reposting tick that counts seconds and
 * pushes the formatted total to the view. Speech goes to the shared TtsManager engine and is
 * dropped while that engine is not ready. completeWorkout and saveProgress both save an
 * ExerciseRecord through saveRecord, which reads that start time, so setExercise should come
 * first; release stops the clock and speech and detaches the view.
 */
package daltedex.sevenmins.sport.exercise;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitExerciseExt;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.refactoring.domain.repository.ChallengeRepository;
import daltedex.sevenmins.sport.utils.TimeFormatUtils;
import daltedex.sevenmins.sport.utils.TtsManager;

/**
 * Runs the session clock (one tick a second while started), speaks through the shared TTS engine
 * and stores the session as an ExerciseRecord: complete at the end, partial when left early.
 */
public class PlayerPresenter implements PlayerContract.Presenter {

    private static final long TICK_MS = 1000L;

    private PlayerContract.PlayerView view;
    private FitExerciseExt exercise;
    private long startTime;
    /**
     * Counted by ticks, not wall time: it holds across pause and resume, and nothing here resets
     * it.
     */
    private long playedSeconds;
    private boolean timerRunning;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each run adds one second, then the tick reposts itself until pauseTimer removes it;
            // the first tick lands a second after startTimer.
            playedSeconds++;
            if (view != null) {
                view.showTotalTime(TimeFormatUtils.formatTime(playedSeconds));
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    public void attachView(PlayerContract.PlayerView view) {
        this.view = view;
    }

    @Override
    public void setExercise(FitExerciseExt exercise) {
        this.exercise = exercise;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void startTimer() {
        // Without the flag a second start would post the tick twice, and the clock would count two
        // seconds each second.
        if (!timerRunning) {
            timerRunning = true;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    @Override
    public void pauseTimer() {
        timerRunning = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public void release() {
        pauseTimer();
        stopSpeaking();
        view = null;
    }

    @Override
    public long getPlayedTime() {
        return playedSeconds;
    }

    @Override
    public void speak(String text) {
        TtsManager tts = TtsManager.getInstance();
        if (tts.isReady()) {
            // QUEUE_FLUSH cuts off any cue still playing or queued, and the text doubles as the
            // utterance id.
            tts.getTts().speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }

    @Override
    public void stopSpeaking() {
        TtsManager tts = TtsManager.getInstance();
        if (tts.isReady()) {
            tts.getTts().stop();
        }
    }

    @Override
    public boolean isSpeaking() {
        TtsManager tts = TtsManager.getInstance();
        return tts.isReady() && tts.getTts().isSpeaking();
    }

    @Override
    public String getVoiceText(int resId) {
        // After release, or with no host activity, callers get an empty string.
        Activity activity = view == null ? null : view.getHostActivity();
        return activity == null ? "" : activity.getString(resId);
    }

    @Override
    public void completeWorkout(FitExerciseExt exercise, boolean completed, int challengeIndex) {
        // Stopping first freezes playedSeconds, so the saved duration matches the last time shown.
        pauseTimer();
        int count = exercise.getActionCount();
        // The full action count is passed even when completed is false, so the record credits
        // every action.
        ExerciseRecord record = saveRecord(exercise, completed, count, (int) playedSeconds);
        ChallengeRepository.getInstance().countFinished(record);
        // Only a completed multi-course record closes the challenge day, and the day is dated by
        // the record's end time.
        if (completed && record.isMultiCourse()) {
            ChallengeRepository.getInstance().completeDay(exercise, record.getEndTime());
        }
        if (view != null) {
            view.onWorkoutComplete(record);
        }
    }

    @Override
    public void saveProgress(FitExerciseExt exercise, int durationSeconds, int actionIndex) {
        // Only the actions before the current one are done.
        saveRecord(exercise, false, Math.max(actionIndex, 0), durationSeconds);
    }

    /**
     * Calories are the course's (or the day's) share for the actions done, in thousandths of a
     * kcal as the course gives them; the target length comes from the actions planned.
     */
    private ExerciseRecord saveRecord(FitExerciseExt exercise, boolean completed, int actionsDone, int durationSeconds) {
        // Cast to long before multiplying so the product can't overflow int; the division
        // truncates, e.g. cal 90000 with 6 of 12 actions done gives 45000. The action count must
        // be above zero.
        long calorie = (long) exercise.getCourseWrapper().getCal() * actionsDone / exercise.getActionCount();
        // The target sums every planned action's duration, done or not: 5 actions of 30 give 150.
        long target = 0;
        for (int i = 0; i < exercise.getActionCount(); i++) {
            FitCourseAction action = exercise.getActionAt(i);
            target += action.getDuration();
        }
        ExerciseRecord record = new ExerciseRecord();
        record.fillUserId();
        record.setCourseId(exercise.getCourseId());
        record.setSubCourseId(exercise.getSubCourseId());
        record.setCourseType(exercise.getCourseType());
        record.setComplete(completed);
        record.setActionPos(actionsDone);
        record.setActionCount(exercise.getActionCount());
        record.setCalorie(calorie);
        record.setStartTime(startTime);
        long now = System.currentTimeMillis();
        record.setEndTime(now);
        record.setWorkoutDuration(durationSeconds);
        record.setTargetDuration(target);
        record.setCreateTime(now);
        record.setUpdateTime(now);
        record.buildId();
        ExerciseRecordRepository.getExerciseRecordDao().save(record);
        return record;
    }
}
