/*
 * Entry card that opens the full course list. It inflates its layout and handles its own clicks; a
 * click starts AllCourseActivity, applies the shared transition on the hosting Activity, and
 * records the home_more_course_click analytics event.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.view.home;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.course.allCourse.AllCourseActivity;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;

/**
 *  更多课程入口 item view
 */
public class WorkoutMoreItemView extends FrameLayout implements View.OnClickListener {

    public WorkoutMoreItemView(@NonNull Context context) {
        this(context, null);
    }

    public WorkoutMoreItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkoutMoreItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.item_workout_more, this);

        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        AllCourseActivity.Companion.start(getContext());
        // The cast means this view must be created with an Activity context, or the click throws
        // ClassCastException.
        ActivityStackManager.getInstance().applyTransition((Activity) getContext());
        Analytics.recordEvent("home_more_course_click");
    }
}
