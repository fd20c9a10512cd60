package daltedex.sevenmins.sport.course;

/**
 * Told by CourseDetailLoader how loading a course detail ended.
 */
public interface CourseDetailCallback<T> {

    void onCourseLoaded(T data);

    void onCourseLoadFailed();

    /**
     * The course name, known as soon as the detail has loaded; screens without a title of their
     * own ignore it.
     */
    default void showTitle(String name) {
    }
}
