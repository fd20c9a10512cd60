/*
 * Builds a horizontal header of three equal-width text cells: a finished-workout count, the
 * current BMI, and a tap target for recording steps. The constructor creates the cells in that
 * order and fills only the steps label. The other two stay empty until updateData is called, or
 * until updateBmi is called for the BMI cell alone. The workout count comes from WorkoutStats and
 * the BMI from the BmiModel singleton, and both are read at the moment of the call.
 */
package daltedex.sevenmins.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.database.bmi.SMBMI;
import daltedex.sevenmins.sport.model.BmiModel;
import daltedex.sevenmins.sport.utils.WorkoutStats;

/**
 * Overall figures above the home list: finished workouts, the latest BMI, and an entry to record
 * steps.
 */
public class TotalHeaderView extends LinearLayout {

    /**
     * Callback run when the steps cell is tapped.
     */
    public interface OnStepClickListener {
        void onStepClick();
    }

    private final TextView workoutsText;
    private final TextView bmiText;
    private final TextView stepsText;

    public TotalHeaderView(Context context) {
        this(context, null);
    }

    public TotalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        workoutsText = addItem(context);
        bmiText = addItem(context);
        stepsText = addItem(context);
        stepsText.setText(R.string.total_record_steps);
    }

    private TextView addItem(Context context) {
        TextView item = new TextView(context);
        item.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels: at density 2.0 this is 24 px of top and bottom padding, and
        // the cast drops any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        item.setPadding(0, padding, 0, padding);
        // Width 0 with weight 1 makes the three cells share the row equally.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    public void setStepClickListener(final OnStepClickListener listener) {
        // Replaces any earlier click handler; with a null listener the cell stays clickable but a
        // tap does nothing.
        stepsText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onStepClick();
            }
        });
    }

    public void updateData() {
        workoutsText.setText(getContext().getString(R.string.total_workouts, WorkoutStats.getRecordCount()));
        updateBmi();
    }

    public void updateBmi() {
        SMBMI bmi = BmiModel.getInstance().getCurrent();
        // A missing record, or a BMI of zero or below, shows the "none" text instead of a number.
        if (bmi != null && bmi.getBmi() > 0) {
            bmiText.setText(getContext().getString(R.string.total_bmi, bmi.getBmi()));
        } else {
            bmiText.setText(R.string.total_bmi_none);
        }
    }
}
