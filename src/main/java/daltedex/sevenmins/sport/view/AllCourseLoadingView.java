/*
 * Supplies the all-course drawable as the loading placeholder to CourseLoadingView, which builds
 * the loading and error layouts when it is constructed.
 */
package daltedex.sevenmins.sport.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import daltedex.sevenmins.sport.R;

public class AllCourseLoadingView extends CourseLoadingView {

    public AllCourseLoadingView(@NonNull Context context) {
        super(context);
    }

    public AllCourseLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AllCourseLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLoadingImg() {
        return R.drawable.all_course_loading;
    }

    @Override
    protected int getLoadingXml() {
        // The base class checks this only when the drawable is -1, so with a drawable set here the
        // value is never read.
        return -1;
    }
}
