/*
 * Declares the download flags and the three interfaces a page uses with a course video downloader.
 * The page drives a CourseResDownloadController and receives events through a DownloadListener. A
 * CourseResDownloadCallback also gives the controller a context, which lets it check the network
 * by itself.
 */
package daltedex.sevenmins.sport.refactoring.resource.download;

import android.content.Context;

import com.daltedex.fit.bean.FitExerciseExt;

/**
 * Fetching a course's action videos to the device before it is played.
 */
public interface CourseResDownloadApi {

    /**
     * TYPE_VIDEO is the type passed to onMediaFileDownloadStart. FROM_USER and FROM_AUTO tell
     * whether the page or the controller started the download.
     */
    int TYPE_VIDEO = 1;
    int FROM_USER = 0;
    int FROM_AUTO = 1;

    interface DownloadListener {
        void onMediaFileDownloadStart(int type, int downloadFrom);

        /**
         * Progress counted in files, as opposed to the byte counts of the next method.
         */
        void onMediaFileDownloadProgressChange(int progress, int progressTotal);

        void onMediaFileDownloadProgressImmediately(long progress, long progressTotal);

        void onMediaFileDownloadFinish(boolean success);
    }

    /**
     * A listener of this type is also where the controller gets the context for its Wi-Fi check
     * when no view is set.
     */
    interface CourseResDownloadCallback extends DownloadListener {
        Context getContext();
    }

    interface CourseResDownloadController {
        void setAutoDownload(boolean autoDownload);

        void setDownloadListener(DownloadListener listener);

        void setExercise(FitExerciseExt exercise);

        void clear();

        boolean isAvailable(Context context);

        boolean isDownloadNeeded();

        boolean isDownloaded();

        long getTotalSize();

        void startDownload(boolean showLoading);

        void resume();

        void destroy();
    }
}
