/*
 * Shows a title and one radio button per StepGoal, checking the one whose step target equals the
 * current goal's. A click passes the old and new targets to StepManager, tells the listener and
 * dismisses. getNextGoal computes the target to aim for from a step count and records in
 * goalReached which case applied, so isGoalReached means something only after getNextGoal has run.
 */
package com.daltedex.coostep.customviews;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltedex.coostep.R;
import com.daltedex.coostep.service.stepservice.StepManager;
import com.daltedex.coostep.step.bean.StepGoal;
import com.daltedex.coostep.utils.FormatUtils;

import java.util.List;

/**
 * Lists the step goals with the current one checked; picking one makes it today's goal.
 */
public class GoalDialog extends Dialog {

    public interface OnGoalSelectedListener {
        void onGoalSelected(StepGoal goal);
    }

    private final RadioGroup group;
    private List<StepGoal> goals;
    private StepGoal currentGoal;
    private boolean goalReached;
    private OnGoalSelectedListener listener;

    public GoalDialog(Context context, List<StepGoal> goals, StepGoal currentGoal) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(R.string.step_goal_dialog_title);
        content.addView(title);
        group = new RadioGroup(context);
        content.addView(group);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The constructor and later refreshes share the one build path in updateGoals.
        updateGoals(goals, currentGoal);
    }

    public void setOnGoalSelectedListener(OnGoalSelectedListener listener) {
        this.listener = listener;
    }

    public void updateGoals(List<StepGoal> goals, StepGoal currentGoal) {
        this.goals = goals;
        this.currentGoal = currentGoal;
        // Old buttons are removed first so repeated updates do not stack duplicates.
        group.removeAllViews();
        for (StepGoal goal : goals) {
            RadioButton button = new RadioButton(getContext());
            button.setText(FormatUtils.formatSteps(goal.getStepTarget()));
            group.addView(button);
            // Matched by step target, not object identity, so an equal goal from a fresh list is
            // still checked; a null current goal checks none.
            button.setChecked(currentGoal != null && goal.getStepTarget() == currentGoal.getStepTarget());
            button.setOnClickListener(v -> select(goal));
        }
    }

    private void select(StepGoal goal) {
        // 0 stands for no previous goal when StepManager is told of the change.
        int old = currentGoal != null ? currentGoal.getStepTarget() : 0;
        currentGoal = goal;
        StepManager.getInstance().setStepTarget(old, goal.getStepTarget());
        if (listener != null) {
            listener.onGoalSelected(goal);
        }
        dismiss();
    }

    /**
     * The goal the steps head for: the current goal until it is reached, then the next tier above
     * the steps. isGoalReached tells which case the last call was.
     */
    public int getNextGoal(int steps) {
        // A target of 0 or less never counts as reached. Example with goals 5000, 10000, 20000 and
        // current 5000: 3000 steps returns 5000; 7000 is reached and returns 10000; 25000 finds no
        // higher goal and returns 25000. The scan takes the first goal above the steps in list
        // order, so the list must be ascending for that to be the next tier.
        int target = currentGoal != null ? currentGoal.getStepTarget() : 0;
        goalReached = target > 0 && steps >= target;
        if (!goalReached) {
            return target;
        }
        for (StepGoal goal : goals) {
            if (goal.getStepTarget() > steps) {
                return goal.getStepTarget();
            }
        }
        return steps;
    }

    public boolean isGoalReached() {
        return goalReached;
    }

    /**
     * Drops the listener, so a later selection notifies nobody.
     */
    public void release() {
        listener = null;
    }
}
