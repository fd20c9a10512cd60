/*
 * The worker field is both the running download and its cancel token. cancel() clears it, and the
 * thread checks between files that it is still the worker, quitting quietly if not. Every listener
 * call is posted to the main looper and checks for a listener when it runs, so callbacks queued
 * before destroy() are dropped. Auto download needs a context, so a view, or a listener that is a
 * CourseResDownloadCallback, must be set before setExercise for it to start.
 */
package daltedex.sevenmins.sport.refactoring.resource.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import android.app.Activity;

import com.daltedex.fit.FitManager;
import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitExerciseExt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import daltedex.sevenmins.sport.refactoring.data.local.ActionFileHelper;
import daltedex.sevenmins.sport.refactoring.module.download.ICourseResDownloadContract;
import daltedex.sevenmins.sport.utils.NetworkUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the cue sounds SoundManager plays (served beside the action media) and the action
 * videos of one exercise into {@link ActionFileHelper}'s folders, one after another on a worker
 * thread, and reports start, byte progress and the end on the main thread.
 * A video is written to a temporary file first, so a broken download leaves no partial video.
 * With auto download on, a new exercise starts downloading by itself on Wi-Fi. Pages of both
 * download APIs use it: the listener form and the view form.
 */
public class CourseResDownloader implements CourseResDownloadApi.CourseResDownloadController,
        ICourseResDownloadContract.IController {

    /**
     * These names are fetched from the media folder next to the course URL and count toward
     * isDownloaded, but not toward getTotalSize.
     */
    private static final String[] SOUNDS = {"abs_countdown.mp3", "abs_begin_whistle.mp3", "abs_end_whistle.mp3", "abs_music.mp3"};
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private CourseResDownloadApi.DownloadListener listener;
    private ICourseResDownloadContract.IView view;
    private FitExerciseExt exercise;
    private boolean autoDownload;
    /**
     * Volatile because the main thread sets and clears it while the worker thread reads it and
     * clears it when done. Non-null means a download is running.
     */
    private volatile Thread worker;

    @Override
    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    @Override
    public void setDownloadListener(CourseResDownloadApi.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void setExercise(FitExerciseExt exercise) {
        this.exercise = exercise;
        // With no view and no callback listener, getContext() is null, isAvailable is false, and
        // nothing starts.
        if (autoDownload && isAvailable(getContext()) && isDownloadNeeded()) {
            download(CourseResDownloadApi.FROM_AUTO);
        }
    }

    @Override
    public void clear() {
        // The running download is cancelled before the exercise is dropped, so no further files
        // are fetched for it.
        cancel();
        exercise = null;
    }

    /**
     * Downloads start by themselves only on Wi-Fi.
     */
    @Override
    public boolean isAvailable(Context context) {
        return context != null && NetworkUtils.isWifiConnected(context);
    }

    @Override
    public boolean isDownloadNeeded() {
        // Both this and isDownloaded are false when there is no exercise, so a null exercise never
        // counts as needing a download.
        return exercise != null && !isDownloaded();
    }

    @Override
    public boolean isDownloaded() {
        // All four sounds must exist as well as every video. Actions with an empty video URL never
        // count as missing.
        return exercise != null && getMissingActions(exercise).isEmpty() && getMissingSounds().isEmpty();
    }

    /**
     * The sum of the action video sizes the course gives.
     */
    @Override
    public long getTotalSize() {
        // This sums every action, including videos already on disk and actions without a video
        // URL, so it is the full size of the course videos rather than what is left to fetch.
        long total = 0;
        if (exercise != null) {
            for (int i = 0; i < exercise.getActionCount(); i++) {
                total += exercise.getActionAt(i).getVideoSize();
            }
        }
        return total;
    }

    @Override
    public void startDownload(boolean showLoading) {
        // A user start skips the Wi-Fi check. It is gated only by having an exercise and by no
        // download already running.
        download(CourseResDownloadApi.FROM_USER);
    }

    @Override
    public void resume() {
        // The same checks as setExercise are made again, so returning to a page on Wi-Fi can start
        // a download that could not start before.
        if (autoDownload && isAvailable(getContext()) && isDownloadNeeded()) {
            download(CourseResDownloadApi.FROM_AUTO);
        }
    }

    @Override
    public void destroy() {
        cancel();
        // Clearing the listener makes callbacks that are already queued do nothing.
        listener = null;
        view = null;
    }

    @Override
    public void setView(ICourseResDownloadContract.IView view) {
        this.view = view;
        // The view form is bridged onto the listener form, replacing any listener set earlier.
        setDownloadListener(new CourseResDownloadApi.DownloadListener() {
            @Override
            public void onMediaFileDownloadStart(int type, int downloadFrom) {
                // The starting count is taken from disk when this runs on the main thread. Like
                // the progress counts, it covers missing videos only, not sounds.
                view.onResourceCountChanged(0, exercise == null ? 0 : getMissingActions(exercise).size());
            }

            @Override
            public void onMediaFileDownloadProgressChange(int progress, int progressTotal) {
                view.onResourceCountChanged(progress, progressTotal);
            }

            @Override
            public void onMediaFileDownloadProgressImmediately(long progress, long progressTotal) {
                view.onProgressChanged(progress, progressTotal);
            }

            @Override
            public void onMediaFileDownloadFinish(boolean success) {
                view.onDownloadFinished(success);
            }
        });
    }

    @Override
    public void initialize(boolean autoDownload) {
        setAutoDownload(autoDownload);
    }

    /**
     * Only on Wi-Fi and only while videos are missing.
     */
    @Override
    public boolean shouldAutoDownload(Activity activity) {
        return autoDownload && isAvailable(activity) && isDownloadNeeded();
    }

    @Override
    public boolean isResourceReady() {
        return isDownloaded();
    }

    @Override
    public void release() {
        destroy();
    }

    private void cancel() {
        // The field is cleared before the interrupt, so the old thread fails its next identity
        // check and never posts a finish. A file already being fetched may still complete.
        Thread running = worker;
        worker = null;
        if (running != null) {
            running.interrupt();
        }
    }

    private void download(final int from) {
        // Only one download runs at a time, and a second call while one is running is ignored.
        if (exercise == null || worker != null) {
            return;
        }
        // The missing list and the total are taken once, before the thread starts, and the thread
        // works from this list.
        final List<FitCourseAction> actions = getMissingActions(exercise);
        final long total = getTotalSize();
        post(() -> {
            if (listener != null) {
                listener.onMediaFileDownloadStart(CourseResDownloadApi.TYPE_VIDEO, from);
            }
        });
        Thread thread = new Thread(() -> {
            boolean success = true;
            // Progress starts from the size of the videos already on disk. For example, a 100 MB
            // total with 30 MB missing starts at 70 MB.
            long done = total - sizeOf(actions);
            int count = 0;
            // the sounds are not in the videos' total size, so they do not advance the progress
            for (String sound : getMissingSounds()) {
                if (Thread.currentThread() != worker) {
                    return;
                }
                try {
                    // A failed sound marks the run as failed but does not stop the remaining
                    // sounds or the videos.
                    fetch(FitManager.getInstance().getCourseUrl() + "../media/" + sound, ActionFileHelper.getFilePath(sound), done, total);
                } catch (IOException e) {
                    success = false;
                }
            }
            for (FitCourseAction action : actions) {
                if (Thread.currentThread() != worker) {
                    return;
                }
                try {
                    // done grows by the bytes actually written, not by the declared size, so
                    // progress can pass total. That is why fetch reports max(total, progress).
                    done += fetch(action.getVideoUrl(), ActionFileHelper.getVideoPath(action.getActionId(), action.getVideoUrl()), done, total);
                    count++;
                    final int finished = count;
                    post(() -> {
                        if (listener != null) {
                            listener.onMediaFileDownloadProgressChange(finished, actions.size());
                        }
                    });
                } catch (IOException e) {
                    // The first failed video stops the remaining videos.
                    success = false;
                    break;
                }
            }
            // Only the current worker clears the field and reports the end, so a cancelled thread
            // ends silently.
            if (Thread.currentThread() == worker) {
                worker = null;
                final boolean result = success;
                post(() -> {
                    if (listener != null) {
                        listener.onMediaFileDownloadFinish(result);
                    }
                });
            }
        }, "course-res-download");
        // The field is set before start(), so the thread's first check finds itself as the worker.
        worker = thread;
        thread.start();
    }

    private long fetch(String url, String path, long doneBefore, long total) throws IOException {
        File target = new File(path);
        // The body goes to a .tmp file beside the target, and the target name appears only after
        // the whole body is written.
        File temp = new File(target.getPath() + ".tmp");
        Request request = new Request.Builder().url(url).build();
        long written = 0;
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status or a missing body counts as a failed file.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("http " + response.code());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                // One progress callback is posted for each chunk of up to 8 KB read.
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    written += n;
                    final long progress = doneBefore + written;
                    post(() -> {
                        if (listener != null) {
                            listener.onMediaFileDownloadProgressImmediately(progress, Math.max(total, progress));
                        }
                    });
                }
            }
        }
        // A failed rename counts as a failed file, the same as a network error.
        if (!temp.renameTo(target)) {
            throw new IOException("cannot keep " + target);
        }
        // The byte count of this file only, which the caller adds to its running total.
        return written;
    }

    private Context getContext() {
        // The view's context comes first, then a callback listener's. With neither, the result is
        // null, which makes isAvailable false.
        if (view != null) {
            return view.getContext();
        }
        return listener instanceof CourseResDownloadApi.CourseResDownloadCallback
                ? ((CourseResDownloadApi.CourseResDownloadCallback) listener).getContext() : null;
    }

    private static List<FitCourseAction> getMissingActions(FitExerciseExt exercise) {
        List<FitCourseAction> missing = new ArrayList<>();
        for (int i = 0; i < exercise.getActionCount(); i++) {
            FitCourseAction action = exercise.getActionAt(i);
            // An action counts as missing only when it has a video URL and no file exists at its
            // video path.
            if (!TextUtils.isEmpty(action.getVideoUrl())
                    && !new File(ActionFileHelper.getVideoPath(action.getActionId(), action.getVideoUrl())).exists()) {
                missing.add(action);
            }
        }
        return missing;
    }

    private static List<String> getMissingSounds() {
        List<String> missing = new ArrayList<>();
        for (String sound : SOUNDS) {
            if (!new File(ActionFileHelper.getFilePath(sound)).exists()) {
                missing.add(sound);
            }
        }
        return missing;
    }

    /**
     * The sum of the declared video sizes, not of the sizes actually downloaded.
     */
    private static long sizeOf(List<FitCourseAction> actions) {
        long size = 0;
        for (FitCourseAction action : actions) {
            size += action.getVideoSize();
        }
        return size;
    }

    private void post(Runnable runnable) {
        // Every listener call goes through the main looper, so listeners never run on the worker
        // thread.
        mainHandler.post(runnable);
    }
}
