/*
 * Stores a finished or abandoned online workout as an exercise record and forwards network changes
 * to the page. setListener must come first: it needs the listener's context to read the current
 * network type and then registers with NetStateChangeReceiver. destroy undoes both.
 * completeExercise builds one record from the exercise, saves it, lets ChallengeRepository count
 * it, and then hands it to the listener. A disconnect is routed through onNetConnected, so
 * lastNetType always holds the type from the latest network event.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.contract.presenter;

import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitExerciseExt;

import daltedex.sevenmins.sport.database.ExerciseRecordRepository;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.network.NetStateChangeObserver;
import daltedex.sevenmins.sport.network.NetStateChangeReceiver;
import daltedex.sevenmins.sport.network.NetworkType;
import daltedex.sevenmins.sport.refactoring.domain.repository.ChallengeRepository;
import daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.contract.OnlineCourseContract;
import daltedex.sevenmins.sport.utils.NetworkUtils;

/**
 * Times the online workout from the page's start, stores it as an exercise record when the video
 * ends or the user quits, and passes network changes (with the type before them) to the page.
 */
public class OnlineCoursePresenterImpl implements OnlineCourseContract.OnlineCoursePresenter, NetStateChangeObserver {

    /**
     * Fixed when the presenter is built, so the workout duration and start time count from its
     * creation, not from setListener or the first action.
     */
    private final long startTime = System.currentTimeMillis();
    private OnlineCourseContract.OnlineCourseListener listener;
    private NetworkType lastNetType;

    @Override
    public void setListener(OnlineCourseContract.OnlineCourseListener listener) {
        this.listener = listener;
        // The listener must be non-null, because getContext is called on it at once.
        lastNetType = NetworkUtils.getNetworkType(listener.getContext());
        NetStateChangeReceiver.addListener(this);
    }

    /**
     * A completed workout counts the course's calories; a quit one none.
     */
    @Override
    public void completeExercise(FitExerciseExt exercise, boolean completed) {
        long calorie = completed ? exercise.getCourseWrapper().getCal() : 0;
        // target is the sum of the action durations in the actions' own units. For example, three
        // actions of 30 give 90.
        long target = 0;
        for (int i = 0; i < exercise.getActionCount(); i++) {
            FitCourseAction action = exercise.getActionAt(i);
            target += action.getDuration();
        }
        // One timestamp is shared, so the end, create and update times are equal.
        long now = System.currentTimeMillis();
        ExerciseRecord record = new ExerciseRecord();
        record.fillUserId();
        record.setCourseId(exercise.getCourseId());
        record.setSubCourseId(exercise.getSubCourseId());
        record.setCourseType(exercise.getCourseType());
        record.setComplete(completed);
        // No partial position is kept: a completed workout records all actions and a quit one
        // records 0.
        record.setActionPos(completed ? exercise.getActionCount() : 0);
        record.setActionCount(exercise.getActionCount());
        record.setCalorie(calorie);
        record.setStartTime(startTime);
        record.setEndTime(now);
        // Integer division drops the fraction, so 95,800 ms gives 95 seconds.
        record.setWorkoutDuration((now - startTime) / 1000);
        record.setTargetDuration(target);
        record.setCreateTime(now);
        record.setUpdateTime(now);
        record.buildId();
        ExerciseRecordRepository.getExerciseRecordDao().save(record);
        // The record is counted for challenges only after it has been saved.
        ChallengeRepository.getInstance().countFinished(record);
        if (listener != null) {
            listener.onRecordSaved(record);
        }
    }

    @Override
    public void destroy() {
        NetStateChangeReceiver.removeListener(this);
        // After destroy, completeExercise still saves and counts a record but notifies no one.
        listener = null;
    }

    @Override
    public void onNetDisconnected() {
        // Treating a disconnect as a change to NETWORK_NO means the next connect reports
        // NETWORK_NO as the previous type.
        onNetConnected(NetworkType.NETWORK_NO);
    }

    @Override
    public void onNetConnected(NetworkType networkType) {
        // The old value is read before it is overwritten, so the listener gets both the previous
        // and the new type.
        NetworkType last = lastNetType;
        lastNetType = networkType;
        if (listener != null) {
            listener.onNetworkChanged(last, networkType);
        }
    }
}
