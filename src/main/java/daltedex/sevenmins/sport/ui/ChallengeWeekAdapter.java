/*
 * Builds in code the view for one week of a challenge: a title with the week number counted from
 * one and a horizontal row of equal-width day cells. The furthest completed position is looked up
 * once through WorkoutStats with the id of the first day, so every day passed in is treated as
 * part of that challenge. Days at or before that position get the done mark, and the day just
 * after it is shown selected as the next one.
 */
package daltedex.sevenmins.sport.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.model.ChallengeModel;
import daltedex.sevenmins.sport.utils.WorkoutStats;

import java.util.ArrayList;

/**
 * Builds one week row of a 28-day challenge: its title and a cell a day, marked done up to the
 * furthest completed day of that challenge.
 */
public class ChallengeWeekAdapter {

    private final Context context;
    private final ArrayList<ChallengeModel> days;
    private final int week;

    public ChallengeWeekAdapter(Context context, ArrayList<ChallengeModel> days, int week) {
        this.context = context;
        this.days = days;
        this.week = week;
    }

    public View getView() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(context.getString(R.string.week_x, week + 1));
        root.addView(title);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(row);
        // An empty week skips the lookup; -1 would mark no day done, and the loop adds no cells
        // anyway.
        int completedPos = days.isEmpty() ? -1 : WorkoutStats.getMaxCompletedChallengePos(days.get(0).get_id());
        for (ChallengeModel day : days) {
            View cell = LayoutInflater.from(context).inflate(R.layout.item_week_day, row, false);
            // Example: a completed position of 9 marks positions 0 to 9 done and selects position
            // 10, which is shown as day 11.
            boolean done = day.getCurPos() <= completedPos;
            TextView name = (TextView) cell.findViewById(R.id.week_day_name);
            name.setText(context.getString(R.string.dayx, day.getCurPos() + 1));
            name.setSelected(day.getCurPos() == completedPos + 1);
            ((ImageView) cell.findViewById(R.id.week_day_mark))
                    .setImageResource(done ? R.drawable.week_day_done : R.drawable.week_day_empty);
            // Zero width with weight 1 splits the row evenly among the day cells.
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return root;
    }
}
