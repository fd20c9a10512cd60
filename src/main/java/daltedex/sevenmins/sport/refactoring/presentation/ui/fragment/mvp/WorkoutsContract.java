package daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.mvp;

import daltedex.sevenmins.sport.refactoring.presentation.logic.WorkoutDataCallback;

/**
 * The home workout list and the presenter that builds its data.
 */
public interface WorkoutsContract {

    interface WorkoutsView extends WorkoutDataCallback {
    }

    interface Presenter {
        void attachView(WorkoutsView view);

        void detachView();

        /**
         * remote: built after a network answer; force: the list's show records start again.
         */
        void loadData(boolean remote, boolean force);
    }
}
