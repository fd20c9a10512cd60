/*
 * A ConstraintLayout that can be checked: its checked flag is added to the drawable state so that
 * state-list drawables react, and each change is passed on to direct children that are themselves
 * Checkable. toggle and setChecked share one path, which does nothing when the value is unchanged.
 */
package daltedex.sevenmins.sport.ui;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class WeightTypeView extends ConstraintLayout implements Checkable {

    private boolean checked = false;
    /**
     * Added to the drawable state while checked, so drawables react to android's checked state.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };


    public WeightTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {

        // Returning early on an unchanged value avoids redundant drawable refreshes and repeated
        // child updates.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();

            // Only direct children that implement Checkable are set here.
            int childCount = this.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(this.checked);
                }
            }

        }

    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Create a new array of drawable state (the +1 is to make room for our
        // state).
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        // if checked, merge the drawableState and the checked state into a single
        // array
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
