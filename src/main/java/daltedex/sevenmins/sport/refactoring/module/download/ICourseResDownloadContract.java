/*
 * Links a course page to its download controller. The page gives the controller a context and
 * receives the count of finished resources, byte progress and the final result. The controller is
 * told which view to report to, whether to download on its own, which exercise to fetch and when
 * to release.
 */
package daltedex.sevenmins.sport.refactoring.module.download;

import android.app.Activity;
import android.content.Context;

import com.daltedex.fit.bean.FitExerciseExt;

/**
 * A course page and the controller that fetches the course's action videos for it.
 */
public interface ICourseResDownloadContract {

    interface IView {
        Context getContext();

        /**
         * curCount of totalCount resources are finished; byte progress is reported separately
         * through onProgressChanged.
         */
        void onResourceCountChanged(int curCount, int totalCount);

        void onProgressChanged(long curBytes, long totalBytes);

        void onDownloadFinished(boolean success);
    }

    interface IController {
        void setView(IView view);

        void initialize(boolean autoDownload);

        void setExercise(FitExerciseExt exercise);

        boolean shouldAutoDownload(Activity activity);

        void startDownload(boolean byUser);

        boolean isResourceReady();

        void release();
    }
}
