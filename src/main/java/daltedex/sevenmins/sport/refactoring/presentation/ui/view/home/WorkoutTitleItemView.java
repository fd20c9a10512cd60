/*
 * Shows a plain group title for the workout home list by inflating a shared group-title layout and
 * letting callers set its text.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.view.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;

public class WorkoutTitleItemView extends FrameLayout {

    private TextView titleView;

    public WorkoutTitleItemView(@NonNull Context context) {
        this(context, null);
    }

    public WorkoutTitleItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkoutTitleItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated directly into this FrameLayout, so titleView exists from
        // construction onward and setTitle can be called at any time after that.
        View.inflate(getContext(), R.layout.layout_hi_group_title, this);
        titleView = (TextView) findViewById(R.id.tv_workout_group_title);
    }

    public void setTitle(String titleText) {
        titleView.setText(titleText);
    }

}
