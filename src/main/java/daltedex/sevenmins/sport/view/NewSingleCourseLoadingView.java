/*
 * Gives CourseLoadingView an inflated layout rather than a drawable as its loading placeholder.
 */
package daltedex.sevenmins.sport.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import daltedex.sevenmins.sport.R;

public class NewSingleCourseLoadingView extends CourseLoadingView {

    public NewSingleCourseLoadingView(@NonNull Context context) {
        super(context);
    }

    public NewSingleCourseLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NewSingleCourseLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLoadingImg() {
        // Returning -1 makes the base class skip the image branch and inflate getLoadingXml into
        // its refresh layout instead.
        return -1;
    }

    @Override
    protected int getLoadingXml() {
        // This layout is inflated and attached directly inside the base class's
        // SwipeRefreshLayout.
        return R.layout.new_single_course_loading;
    }
}
