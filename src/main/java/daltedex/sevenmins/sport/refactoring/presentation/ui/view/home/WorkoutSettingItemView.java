/*
 * Shows the header of the workout-plan group, with a title and a gear icon that opens a popup menu
 * offering delete and reset. Each choice opens a ConfirmDialog, and only the positive button posts
 * WORKOUT_PLAN_DELETE or WORKOUT_PLAN_RESET on the default EventBus, where WorkoutPlanItemView
 * handles them. Delete also switches this header to its no-plan title and hides the gear, so the
 * menu can't be opened again from this view. The course set through setCourseWithExerciseData is
 * used only to add a course id to the analytics events.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.view.home;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.event.CommonEvent;
import daltedex.sevenmins.sport.login.dialog.ConfirmDialog;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.CourseWithExerciseData;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

public class WorkoutSettingItemView extends FrameLayout {

    private TextView titleView;
    private ImageView settingIcon;
    /**
     * May stay null; in that case the analytics events carry an empty parameter map.
     */
    private CourseWithExerciseData courseData;

    public WorkoutSettingItemView(@NonNull Context context) {
        this(context, null);
    }

    public WorkoutSettingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkoutSettingItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setCourseWithExerciseData(CourseWithExerciseData courseData) {
        this.courseData = courseData;
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.item_workout_setting, this);
        titleView = (TextView) findViewById(R.id.tv_workout_group_title);
        settingIcon = (ImageView) findViewById(R.id.iv_workout_setting);
        // The click is tracked right after the menu is shown, whatever the user then chooses.
        settingIcon.setOnClickListener((view) -> {
            showPopupMenu(settingIcon);

            Analytics.trackEvent("workout_plan_click_setting", getCommonParam());
        });
    }

    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(R.menu.workout_setting);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.workout_plan_delete_plan:
                    showDeleteDialog();

                    Analytics.trackEvent("workout_plan_click_delete", getCommonParam());
                    break;
                case R.id.workout_plan_reset_plan:
                    showResetDialog();

                    Analytics.trackEvent("workout_plan_click_reset", getCommonParam());
                    break;
            }
            // Returning true marks the item click as handled, including ids that match neither
            // case.
            return true;
        });
        popupMenu.show();
    }

    public void setTitle(@StringRes int text) {
        titleView.setText(text);
    }

    public void setSettingIconVisibility(int visibility) {
        if (settingIcon != null) {
            settingIcon.setVisibility(visibility);
        }
    }

    private void showResetDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle("");
        dialog.setMessage(getResources().getString(R.string.workout_plan_reset_content));
        dialog.setNegativeText(getResources().getString(R.string.workout_plan_cancel_keep));
        // Cancel only closes the dialog, so nothing is posted and the plan is kept.
        dialog.setNegativeClickListener((v) -> dialog.cancel());
        dialog.setPositiveText(R.string.workout_plan_ok_reset);
        dialog.setNegativeColor(R.color.dlg_action_highlight);
        dialog.setPositiveColor(R.color.dlg_action_highlight);
        dialog.setNegativeTypeface(Typeface.DEFAULT_BOLD);
        dialog.setPositiveTypeface(Typeface.DEFAULT_BOLD);
        dialog.setPositiveClickListener((v) -> {
            // The dialog is closed before the event is posted; every subscriber to
            // WORKOUT_PLAN_RESET receives it, including any plan card still registered.
            dialog.cancel();
            EventBus.getDefault().post(CommonEvent.WORKOUT_PLAN_RESET);
        });

        dialog.show();
    }

    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle("");
        dialog.setMessage(getResources().getString(R.string.workout_plan_delete_content));
        dialog.setNegativeText(getResources().getString(R.string.cancel));
        dialog.setNegativeClickListener((v) -> dialog.cancel());
        dialog.setPositiveText(R.string.workout_plan_ok_delete);
        dialog.setNegativeColor(R.color.dlg_action_highlight);
        dialog.setPositiveColor(R.color.dlg_action_highlight);
        dialog.setNegativeTypeface(Typeface.DEFAULT_BOLD);
        dialog.setPositiveTypeface(Typeface.DEFAULT_BOLD);
        dialog.setPositiveClickListener((v) -> {
            dialog.cancel();
            // The header changes locally right away instead of waiting for the card to handle the
            // event, because WorkoutPlanItemView has no reference to this view.
            setTitle(R.string.workout_plan_no_plan_title);
            setSettingIconVisibility(GONE);
            EventBus.getDefault().post(CommonEvent.WORKOUT_PLAN_DELETE);
        });

        dialog.show();
    }

    @Nonnull
    public Map<String, String> getCommonParam() {
        // A new map is built on each call, and it is empty when no course has been set.
        Map<String, String> map = new HashMap<>();
        if (courseData != null) {
            map.put("course_id", courseData.getCourseId());
        }
        return map;
    }

}
