/*
 * Shows up to three icons for the stages after the current one, taking the drawables from the
 * given StepStatus's inactiveIcons. setStepStatus decides from the status alone how many icons are
 * visible. For every constant, that count equals the length of the status's array, so each index
 * it reads exists.
 */
package daltedex.sevenmins.sport.dailyreport.step.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import daltedex.sevenmins.sport.R;

public class StepRightIconGroup extends RelativeLayout
{

    private ImageView iconOne;

    private ImageView iconTwo;

    private ImageView iconThree;

    private Context context;

    public StepRightIconGroup(Context context)
    {
        this(context, null);
    }

    public StepRightIconGroup(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public StepRightIconGroup(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // initViews reads the context field, so the field must be assigned first.
        initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(context).inflate(R.layout.abs_layout_step_daily_right_icon_group, this, true);
        iconOne = findViewById(R.id.step_report_right_icon_one);
        iconTwo = findViewById(R.id.step_report_right_icon_two);
        iconThree = findViewById(R.id.step_report_right_icon_three);
    }

    /**
     * Hidden icons keep their previous drawable; only the visible ones are updated.
     */
    public void setStepStatus(StepStatus stepStatus)
    {
        // STEP_EIGHT has no later stage, so all three icons are hidden.
        if (stepStatus == StepStatus.STEP_EIGHT)
        {
            iconOne.setVisibility(View.GONE);
            iconTwo.setVisibility(View.GONE);
            iconThree.setVisibility(View.GONE);
        }
        else if (stepStatus == StepStatus.STEP_SEVEN)
        {
            iconOne.setVisibility(View.VISIBLE);
            iconTwo.setVisibility(View.GONE);
            iconThree.setVisibility(View.GONE);
            iconOne.setImageDrawable(context.getResources().getDrawable(stepStatus.inactiveIcons[0]));
        }
        else if (stepStatus == StepStatus.STEP_SIX)
        {
            iconOne.setVisibility(View.VISIBLE);
            iconTwo.setVisibility(View.VISIBLE);
            iconThree.setVisibility(View.GONE);
            iconOne.setImageDrawable(context.getResources().getDrawable(stepStatus.inactiveIcons[0]));
            iconTwo.setImageDrawable(context.getResources().getDrawable(stepStatus.inactiveIcons[1]));
        }
        else
        {
            iconOne.setVisibility(View.VISIBLE);
            iconTwo.setVisibility(View.VISIBLE);
            iconThree.setVisibility(View.VISIBLE);
            iconOne.setImageDrawable(context.getResources().getDrawable(stepStatus.inactiveIcons[0]));
            iconTwo.setImageDrawable(context.getResources().getDrawable(stepStatus.inactiveIcons[1]));
            iconThree.setImageDrawable(context.getResources().getDrawable(stepStatus.inactiveIcons[2]));
        }
    }
}
