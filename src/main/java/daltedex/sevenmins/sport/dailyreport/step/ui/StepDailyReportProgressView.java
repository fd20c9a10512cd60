/*
 * Shows how far a step count has got within its current stage and what the next stage needs. It
 * holds a title with the remaining steps, a StepDailyProgressBar, a group of upcoming-stage icons
 * on the right and the current stage's icon on the left. setStep is the only public entry point;
 * each of its four updates looks up the same StepStatus for the count and changes one child, so
 * they can run in any order. The children come from an inflated layout, and the progress bar must
 * sit in a RelativeLayout because its layout params are cast to that type.
 */
package daltedex.sevenmins.sport.dailyreport.step.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;

public class StepDailyReportProgressView extends FrameLayout
{
    TextView titleView;

    ImageView titleIcon;

    StepDailyProgressBar progressBar;

    StepRightIconGroup rightIconGroup;

    ImageView leftImage;

    private Context context;

    public StepDailyReportProgressView(Context context)
    {
        this(context, null);
    }

    public StepDailyReportProgressView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public StepDailyReportProgressView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // initViews uses its parameter rather than the field, so it can run before the field is
        // assigned; the update methods read the field and are only reached after construction.
        initViews(context);
        this.context = context;
    }

    private void initViews(Context context)
    {
        // Attaching the layout to this view makes its views children of the FrameLayout, which
        // findViewById then searches.
        LayoutInflater.from(context).inflate(R.layout.abs_layout_step_daily_report_progress, this, true);
        titleView = findViewById(R.id.step_daily_report_progress_title);
        titleIcon = findViewById(R.id.step_daily_report_progress_title_icon);
        progressBar = findViewById(R.id.abs_task_step_progressbar);
        rightIconGroup = findViewById(R.id.step_daily_report_right_container);
        leftImage = findViewById(R.id.step_daily_report_left_img);
    }

    /**
     * For example, 1200 steps falls in STEP_THREE (800 to 1500), so the title shows 300 remaining,
     * the bar fills (1200 - 800) / 700 ≈ 0.57 and the left icon shows STEP_THREE's activeIcon.
     */
    public void setStep(int current)
    {
        updateTitle(current);
        updateProgress(current);
        updateRightIcons(current);
        updateLeftIcon(current);
    }

    private void updateLeftIcon(int current)
    {
        StepStatus nearestStatus = StepStatus.getNearestStepStatusByCurrentStepNumber(current);
        // The first stage has no left icon, so the view is removed from the layout.
        if (nearestStatus == StepStatus.STEP_ONE)
        {
            leftImage.setVisibility(GONE);
        }
        else
        {
            leftImage.setVisibility(VISIBLE);
            // Each status's activeIcon is the step*_active drawable numbered one below its stage;
            // for example, STEP_TWO holds step1_active.
            leftImage.setImageDrawable(context.getResources().getDrawable(nearestStatus.activeIcon));
        }
    }

    private void updateRightIcons(int current)
    {
        StepStatus nearestStatus = StepStatus.getNearestStepStatusByCurrentStepNumber(current);
        rightIconGroup.setStepStatus(nearestStatus);
    }

    /**
     * Each branch sets the bar's side margins for its stage and then the fill fraction. The left
     * margin is one step_daily_report_10_margin for STEP_ONE and two for every other stage, and
     * the right margin comes from a dimension chosen per stage group.
     */
    private void updateProgress(int current)
    {
        StepStatus nearestStatus = StepStatus.getNearestStepStatusByCurrentStepNumber(current);
        // The last stage's target is Integer.MAX_VALUE, so the bar is shown full instead of
        // computing a fraction.
        if (nearestStatus == StepStatus.STEP_EIGHT)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.step_daily_report_10_margin) * 2;
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.step_daily_report_right_margin_four);
            progressBar.setLayoutParams(layoutParams);
            progressBar.setCurrent(1.0f);
        }
        else if (nearestStatus == StepStatus.STEP_ONE)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.step_daily_report_10_margin);
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.step_daily_report_right_margin_one);
            progressBar.setLayoutParams(layoutParams);

            // Adding 0.0f forces float division; for example, 150 steps gives (150 - 0) / (300 -
            // 0) = 0.5. Math.min caps the result at 1.0.
            float percent = Math.min((current +0.0f - nearestStatus.startStepNumber) / (nearestStatus.targetStepNumber - nearestStatus.startStepNumber), 1.0f);
            progressBar.setCurrent(percent);
        }
        else if (nearestStatus == StepStatus.STEP_SIX)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.step_daily_report_10_margin) * 2;
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.step_daily_report_right_margin_two);
            progressBar.setLayoutParams(layoutParams);

            float percent = Math.min((current +0.0f - nearestStatus.startStepNumber) / (nearestStatus.targetStepNumber - nearestStatus.startStepNumber), 1.0f);
            progressBar.setCurrent(percent);
        }
        else if (nearestStatus == StepStatus.STEP_SEVEN)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.step_daily_report_10_margin) * 2;
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.step_daily_report_right_margin_three);
            progressBar.setLayoutParams(layoutParams);

            float percent = Math.min((current +0.0f - nearestStatus.startStepNumber) / (nearestStatus.targetStepNumber - nearestStatus.startStepNumber), 1.0f);
            progressBar.setCurrent(percent);
        }
        else
        {
            // STEP_TWO through STEP_FIVE share this branch and its margins.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.step_daily_report_10_margin) * 2;
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.step_daily_report_right_margin_one);
            progressBar.setLayoutParams(layoutParams);

            float percent = Math.min((current +0.0f - nearestStatus.startStepNumber) / (nearestStatus.targetStepNumber - nearestStatus.startStepNumber), 1.0f);
            progressBar.setCurrent(percent);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateTitle(int current)
    {
        StepStatus nearestStatus = StepStatus.getNearestStepStatusByCurrentStepNumber(current);
        // Steps still needed to reach this stage's target; for example, 1200 steps in STEP_THREE
        // leaves 1500 - 1200 = 300.
        int remaining = nearestStatus.targetStepNumber - current;

        if (nearestStatus != StepStatus.STEP_EIGHT)
        {
            String text = context.getResources().getString(R.string.step_daily_report_progress_title, remaining);
            // The number is enlarged by finding the R.string.x text, formatted with the same
            // value, inside the full title. The span covers exactly that substring, so both
            // strings must format the number identically.
            int start = text.indexOf(context.getResources().getString(R.string.x, remaining));
            int end = context.getResources().getString(R.string.x, remaining).length() + start;
            SpannableString spannableString = new SpannableString(text);
            // Text in the span is drawn at 1.6 times the surrounding size.
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.6f);
            spannableString.setSpan(sizeSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
            if (nearestStatus.nextStatusIcon != -1)
            {
                titleIcon.setVisibility(VISIBLE);
                titleIcon.setImageDrawable(context.getResources().getDrawable(nearestStatus.nextStatusIcon));
            }
        }
        else
        {
            // At the last stage there is no next target, so a fixed title replaces the count and
            // the icon is hidden.
            titleView.setText(R.string.step_daily_report_progress_title_two);
            titleIcon.setVisibility(GONE);
        }
    }


}
