package daltedex.sevenmins.sport.course;

import android.os.SystemClock;

import com.daltedex.fit.FitManager;
import com.daltedex.fit.course.bean.CourseDetail;
import com.daltedex.fit.course.callback.ResponseCallback;
import com.daltedex.fit.course.request.FitRequest;
import com.daltedex.fit.course.request.FitResponse;

/**
 * Loads one course with its exercises through the course client and hands the result to the
 * callback on the main thread. A cached copy is used when the server cannot be reached.
 */
public class CourseDetailLoader {

    private CourseDetailCallback<CourseDetail> callback;
    private FitRequest<CourseDetail> request;
    private long startTime;
    private long loadTime = -1;

    public CourseDetailLoader(CourseDetailCallback<CourseDetail> callback) {
        this.callback = callback;
    }

    /**
     * Cache first, then the server.
     */
    public void load(String courseId) {
        request(courseId, FitRequest.RequestMode.AUTO);
    }

    /**
     * Asks the server again, as after a failed load.
     */
    public void reload(String courseId) {
        request(courseId, FitRequest.RequestMode.REMOTE);
    }

    private void request(String courseId, FitRequest.RequestMode mode) {
        cancel();
        startTime = SystemClock.elapsedRealtime();
        loadTime = -1;
        request = FitManager.getInstance().newCourseDetailRequest(courseId)
                .setRequestMode(mode)
                .setCallback(new ResponseCallback<CourseDetail>() {
                    @Override
                    public void onFitRequestStart() {
                    }

                    @Override
                    public void onFitStepResponse(FitResponse<CourseDetail> response) {
                    }

                    @Override
                    public void onFitResponse(FitResponse<CourseDetail> response) {
                        onResult(response.getData());
                    }
                })
                .build();
        request.submit();
    }

    private void onResult(CourseDetail detail) {
        loadTime = SystemClock.elapsedRealtime() - startTime;
        if (callback == null) {
            return;
        }
        if (detail != null && detail.getCourse() != null) {
            callback.showTitle(detail.getCourse().getName());
            callback.onCourseLoaded(detail);
        } else {
            callback.onCourseLoadFailed();
        }
    }

    /**
     * Milliseconds the last load took; -1 while it runs.
     */
    public long getLoadInfo() {
        return loadTime;
    }

    private void cancel() {
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
    }

    /**
     * Drops the callback; a load still running reports nothing.
     */
    public void release() {
        cancel();
        callback = null;
    }
}
