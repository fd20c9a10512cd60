package daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.contract;

import android.content.Context;

import com.daltedex.fit.bean.FitExerciseExt;

import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.network.NetworkType;

/**
 * The online course page and the presenter that stores its workout and watches the network.
 */
public interface OnlineCourseContract {

    interface OnlineCoursePresenter {
        void setListener(OnlineCourseListener listener);

        void completeExercise(FitExerciseExt exercise, boolean completed);

        void destroy();
    }

    interface OnlineCourseListener {
        void onRecordSaved(ExerciseRecord record);

        Context getContext();

        void onNetworkChanged(NetworkType lastNetType, NetworkType type);
    }
}
