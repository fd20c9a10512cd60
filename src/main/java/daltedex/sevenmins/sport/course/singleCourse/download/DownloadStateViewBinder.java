package daltedex.sevenmins.sport.course.singleCourse.download;

import android.view.View;

/**
 * Switches between an idle view and a downloading view; progress goes to the handler. When the
 * download ends, the idle view comes back so the user can start (or retry).
 */
public class DownloadStateViewBinder implements IDownloadStateUiController {

    private final View idleView;
    private final View downloadingView;
    private final DownloadProgressHandler progressHandler;

    public DownloadStateViewBinder(View idleView, View downloadingView, DownloadProgressHandler progressHandler) {
        this.idleView = idleView;
        this.downloadingView = downloadingView;
        this.progressHandler = progressHandler;
    }

    @Override
    public void showDownloading() {
        setVisible(idleView, false);
        setVisible(downloadingView, true);
    }

    @Override
    public void updateProgress(long curBytes, long totalBytes) {
        if (progressHandler != null) {
            progressHandler.progressChange(curBytes, totalBytes);
        }
    }

    @Override
    public void showFinished(boolean success) {
        setVisible(downloadingView, false);
        setVisible(idleView, true);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
