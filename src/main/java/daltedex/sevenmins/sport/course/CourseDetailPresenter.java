/*
 * Connects CourseDetailLoader to an ICourseView. Requests go to the loader, and the loader's
 * success or failure callbacks pass on to the view until destroy clears it.
 */
package daltedex.sevenmins.sport.course;

import com.daltedex.fit.course.bean.CourseDetail;

/**
 * Loads the course for an ICourseView through CourseDetailLoader.
 */
public class CourseDetailPresenter implements CourseDetailCallback<CourseDetail> {

    private ICourseView<CourseDetail> view;
    /**
     * The loader keeps this presenter as its callback, so destroy must release the loader to stop
     * results that arrive late.
     */
    private final CourseDetailLoader loader = new CourseDetailLoader(this);

    public CourseDetailPresenter(ICourseView<CourseDetail> view) {
        this.view = view;
    }

    public void requestCourse(String courseId) {
        loader.load(courseId);
    }

    public void retryRequestCourse(String courseId) {
        loader.reload(courseId);
    }

    /**
     * Milliseconds the last request took.
     */
    public long getRequestCost() {
        return loader.getLoadInfo();
    }

    @Override
    public void onCourseLoaded(CourseDetail data) {
        if (view != null) {
            view.updateViewWhenFetchCourseSuccess(data);
        }
    }

    @Override
    public void onCourseLoadFailed() {
        if (view != null) {
            view.onRequestCourseError();
        }
    }

    public void destroy() {
        loader.release();
        // From here on, the null checks in both callbacks drop any result.
        view = null;
    }
}
