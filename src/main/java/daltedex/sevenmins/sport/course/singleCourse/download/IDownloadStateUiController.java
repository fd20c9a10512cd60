package daltedex.sevenmins.sport.course.singleCourse.download;

/**
 * A download button's two faces: idle (tap to start) and downloading (progress).
 */
public interface IDownloadStateUiController {

    void showDownloading();

    void updateProgress(long curBytes, long totalBytes);

    void showFinished(boolean success);
}
