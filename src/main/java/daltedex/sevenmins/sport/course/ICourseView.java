package daltedex.sevenmins.sport.course;

/**
 * A screen that shows one course, fed by CourseDetailPresenter.
 */
public interface ICourseView<T> {

    void updateViewWhenFetchCourseSuccess(T data);

    void onRequestCourseError();
}
