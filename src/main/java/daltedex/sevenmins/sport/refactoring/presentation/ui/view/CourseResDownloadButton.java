/*
 * A start button for an exercise that, with automatic download on, first fetches the exercise's
 * resources behind a progress bar and then tells a listener to start. A LayoutProvider supplies
 * the views, and setExercise installs DefaultLayoutProvider when none was set. Clicks pass the
 * listener's confirmClick, then startDownloadOrCheck either reports an already-downloaded
 * exercise, starts CourseResDownloader, or shows a no-network toast. Downloader callbacks swap the
 * progress and start views and, for downloads started here, notify the listener on finish.
 * Listener calls also need window focus and no prior release.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.fit.bean.FitExerciseExt;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.refactoring.common.utils.ToastHelper;
import daltedex.sevenmins.sport.refactoring.resource.download.CourseResDownloadApi;
import daltedex.sevenmins.sport.refactoring.resource.download.CourseResDownloader;
import daltedex.sevenmins.sport.utils.NetworkUtils;

public class CourseResDownloadButton extends FrameLayout implements View.OnClickListener {
    private static final String TAG = CourseResDownloadButton.class.getSimpleName();

    private LayoutProvider layoutProvider;

    private DownloadActionListener innerListener;

    private FitExerciseExt exercise;

    private View startView;
    private TextView startContentText;

    private View downloadingView;
    private TextView progressText;
    private ProgressBar progressBar;

    private CourseResDownloadApi.CourseResDownloadController downloader;

    /**
     * True only between startDownloadOrCheck starting a download and the next finish callback,
     * which marks that finish as one this button should report.
     */
    private boolean pendingDownload = false;
    private boolean startClicked = false;

    /**
     * Mirrors onWindowFocusChanged; while false, notifyListener and the finish callback stay
     * silent toward the listener.
     */
    private boolean hasWindowFocus;

    private boolean autoDownload;
    /**
     * Set only by release; afterwards callbacks leave the views alone and the listener is never
     * called.
     */
    private boolean destroyed;

    public CourseResDownloadButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Field initializers run before this body, so downloadCallback is already assigned when
        // initDownloader hands it to the downloader.
        initDownloader();
    }

    public CourseResDownloadButton(@NonNull Context context) {
        this(context, null);
    }

    public CourseResDownloadButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initDownloader() {
        downloader = new CourseResDownloader();
        // The downloader always gets auto download on; this view's own autoDownload flag instead
        // decides whether setExercise or clear is called on it.
        downloader.setAutoDownload(true);
        downloader.setDownloadListener(downloadCallback);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.hasWindowFocus = hasWindowFocus;
    }

    /**
     * The getters are read only after inflateLayout, because DefaultLayoutProvider finds its views
     * through the view tree that call creates; only the start view gets a click listener.
     */
    public void setLayoutProvider(LayoutProvider provider) {
        layoutProvider = provider;
        provider.inflateLayout(getContext(), this);

        startView = provider.getStartView();
        downloadingView = provider.getProgressContainer();
        progressBar = provider.getProgressBar();
        progressText = provider.getHintText();
        startContentText = provider.getStartContentText();

        startView.setOnClickListener(this);
    }

    /**
     * exercise must not be null, since updateViewState calls isPaid on it; the download state is
     * set before the views are reset.
     */
    public void setExercise(FitExerciseExt exercise, boolean autoDownload) {
        if (layoutProvider == null) {
            setLayoutProvider(new DefaultLayoutProvider());
        }
        this.exercise = exercise;
        this.autoDownload = autoDownload;
        updateDownloadState();
        updateViewState();
    }

    /**
     * Drops the exercise and the downloader's state but keeps the layout and listener, so
     * setExercise can reuse this button.
     */
    public void reset() {
        exercise = null;
        downloader.clear();
    }

    private void updateDownloadState() {
        if (autoDownload && exercise != null) {
            downloader.setExercise(exercise);
        } else {
            downloader.clear();
        }
    }

    /**
     * Resumes only when the downloader says it can run in this context and still has work; no view
     * or listener change happens here.
     */
    public void resumeDownload() {
        if (downloader.isAvailable(getContext())) {
            if (downloader.isDownloadNeeded()) {
                downloader.resume();
            }
        }
    }

    /**
     * Unlike resumeDownload, this goes through startDownloadOrCheck, so it can notify the listener
     * at once or show the no-network toast.
     */
    public void resumeIfNeeded() {
        if (downloader.isDownloadNeeded()) {
            startDownloadOrCheck();
        }
    }

    public void release() {
        destroyed = true;
        downloader.destroy();
        innerListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v == startView) {
            // A null listener lets the click through; otherwise confirmClick can veto it and
            // receives the startClicked flag as its second argument.
            if (innerListener == null || innerListener.confirmClick(exercise, startClicked)) {
                if (autoDownload) {
                    startDownloadOrCheck();
                } else {
                    notifyListener(true);
                }
            }
            return;
        }
    }

    private boolean isWindowFocused() {
        return hasWindowFocus;
    }

    private void notifyListener(boolean startDownload) {
        // Skipped entirely without window focus or after release, so a start request made then is
        // lost rather than queued.
        if (innerListener != null && isWindowFocused() && !destroyed) {
            if (startDownload) {
                innerListener.onStartDownload(exercise);
            } else {
                innerListener.onCancelDownload(exercise);
            }
        }
    }

    /**
     * An already-downloaded exercise starts at once; with no network the user sees a toast and the
     * listener gets a cancel, without any download being tried.
     */
    private void startDownloadOrCheck() {
        if (downloader.isDownloaded()) {
            notifyListener(true);
        } else {
            boolean available = NetworkUtils.isNetworkAvailable(getContext());
            if (available) {
                pendingDownload = true;
                showDownloading(true);
            } else {
                ToastHelper.show(R.string.no_network);
                notifyListener(false);
            }
        }
    }

    /**
     * The bar is reset to zero of the known total before the downloader starts, so stale progress
     * from an earlier run is not shown.
     */
    private void showDownloading(boolean showLoading) {
        startView.setVisibility(GONE);
        downloadingView.setVisibility(VISIBLE);

        updateProgress(0, downloader.getTotalSize());

        downloader.startDownload(showLoading);
    }

    /**
     * Either branch ends with the start view visible; for paid exercises the label is reset to the
     * start text and startClicked to false.
     */
    @SuppressLint("CheckResult")
    private void updateViewState() {
        downloadingView.setVisibility(GONE);

        if (!exercise.isPaid()) {
            startView.setVisibility(VISIBLE);
        } else {
            startClicked = false;
            startContentText.setText(getResources().getText(R.string.start));
            startView.setVisibility(VISIBLE);
        }
    }

    private CourseResDownloadApi.DownloadListener downloadCallback = new CourseResDownloadApi.CourseResDownloadCallback() {

        @Override
        public void onMediaFileDownloadStart(int type, int downloadFrom) {
            bbase.logv(TAG, "onMediaFileDownloadStart: " + type);
            if (!isDestroyed()) {
                downloadingView.setVisibility(VISIBLE);
                startView.setVisibility(GONE);
            }
        }

        @Override
        public void onMediaFileDownloadProgressChange(int progress, int progressTotal) {
            bbase.logv(TAG, "onMediaFileDownloadProgressChange: " + progress +  " , " + progressTotal);
            if (isDestroyed()) {
                return;
            }
        }

        @Override
        public void onMediaFileDownloadProgressImmediately(long progress, long progressTotal) {
            bbase.logv(TAG, "onMediaFileDownloadProgressImmediately: " + progress +  "/" + progressTotal);
            if (isDestroyed()) {
                return;
            }
            updateProgress(progress, progressTotal);
        }

        @Override
        public void onMediaFileDownloadFinish(boolean success) {
            bbase.logv(TAG, "onMediaFileDownloadFinish: " + success);

            if (!isDestroyed()) {
                downloadingView.setVisibility(GONE);
                startView.setVisibility(VISIBLE);

                // The flag is read and cleared together, so one started download notifies the
                // listener at most once and downloads begun elsewhere never do.
                boolean startedHere = pendingDownload;
                pendingDownload = false;
                if (isWindowFocused() && startedHere) {
                    notifyListener(success);

                    if (!success) {
                        ToastHelper.show(R.string.downloading_failed);
                    }
                }
            }
        }

        @Override
        public Context getContext() {
            return CourseResDownloadButton.this.getContext();
        }
    };

    private boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Example: 1,048,576 of 4,194,304 bytes gives 1048576 / 4194304 * 100 = 25, while the text
     * shows both sizes formatted by Formatter.formatFileSize.
     */
    private void updateProgress(long progress, long progressTotal) {
        // Guard against division by zero when the total size is unknown
        if (progressTotal <= 0) {
            progressTotal = 1;
        }
        String str = String.format("%s / %s",
                Formatter.formatFileSize(getContext(), progress),
                Formatter.formatFileSize(getContext(), progressTotal));
        progressText.setText(str);
        progressBar.setProgress((int) (progress * 1.0f / progressTotal * 100));
    }

    public DownloadActionListener getInnerListener() {
        return innerListener;
    }

    public void setInnerListener(DownloadActionListener listener) {
        innerListener = listener;
    }

    /**
     * Each getter searches rootView by id, so none may be called before inflateLayout has set it.
     */
    public static class DefaultLayoutProvider implements LayoutProvider {
        private View rootView;

        @Override
        public View getStartView() {
            return rootView.findViewById(R.id.tv_download_start);
        }

        @Override
        public TextView getStartContentText() {
            return rootView.findViewById(R.id.tv_download_start_content);
        }

        @Override
        public TextView getHintText() {
            return rootView.findViewById(R.id.tv_download_hint);
        }

        @Override
        public ProgressBar getProgressBar() {
            return rootView.findViewById(R.id.pb_download_res);
        }

        @Override
        public View getProgressContainer() {
            return rootView.findViewById(R.id.view_download_progress);
        }

        @Override
        public void inflateLayout(Context context, FrameLayout parent) {
            // Inflating with a non-null parent attaches the layout and returns that parent, so
            // rootView is the button itself.
            rootView = LayoutInflater.from(context).inflate(getLayoutRes(), parent);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.abs_view_res_download_round;
        }
    }

    public interface DownloadActionListener {
        /**
         * Returning false stops the click before any download or start notification.
         */
        boolean confirmClick(FitExerciseExt exercise, boolean unlocked);
        void onCancelDownload(FitExerciseExt exercise);
        void onStartDownload(FitExerciseExt exercise);
    }

    public interface LayoutProvider {
        int getLayoutRes();

        void inflateLayout(Context context, FrameLayout parent);

        View getStartView();

        TextView getStartContentText();

        TextView getHintText();

        ProgressBar getProgressBar();

        View getProgressContainer();
    }
}
