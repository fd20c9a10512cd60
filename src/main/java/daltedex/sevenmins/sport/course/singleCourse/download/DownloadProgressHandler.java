package daltedex.sevenmins.sport.course.singleCourse.download;

/**
 * Shows the bytes downloaded so far.
 */
public interface DownloadProgressHandler {

    void progressChange(long curBytes, long totalBytes);
}
