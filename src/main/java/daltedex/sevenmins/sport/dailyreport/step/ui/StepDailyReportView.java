/*
 * Hosts the daily step report. It inflates its layout, enlarges the close button's touch area,
 * loads the background image through Glide and sets the scroll area's top margin from the screen
 * height. setCurrentStep shows a record's total step count and hands it to
 * StepDailyReportProgressView. Close clicks go to the listener registered with
 * setOnStepDailyReportListener.
 */
package daltedex.sevenmins.sport.dailyreport.step.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.coostep.step.bean.StepRecord;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.utils.ScreenUtils;

public class StepDailyReportView extends RelativeLayout
{
    StepDailyReportProgressView progressView;

    TextView stepNumberText;

    ImageView closeButton;

    View scrollView;

    private OnStepDailyReportListener listener;

    public StepDailyReportView(Context context)
    {
        super(context);
        initViews(context);
    }

    public StepDailyReportView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public StepDailyReportView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.layout_step_daily_report, this, true);
        stepNumberText = findViewById(R.id.step_number);
        progressView = findViewById(R.id.step_daily_report_progress_view);
        closeButton = findViewById(R.id.step_daily_report_close);
        // enlarge the touch area of the close button
        closeButton.post(()->{
            // Posting defers this until after layout, when getLeft and the other bounds hold real
            // values. The delegate is set on the parent, which then routes touches within 500 px
            // of the button to it.
            View rootView = (View) closeButton.getParent();
            rootView.setTouchDelegate(new TouchDelegate(new Rect(closeButton.getLeft() - 500, closeButton.getTop() - 500
                    , closeButton.getRight() + 500, closeButton.getBottom() + 500), closeButton));
        });

        closeButton.setOnClickListener((view)->{
            // Clicks that arrive before a listener is registered are ignored.
            if (listener != null)
            {
                listener.onCloseClick();
            }
        });

        ImageView bgImg = findViewById(R.id.step_daily_report_bg);

        Glide.with(context).load(R.drawable.step_daily_report_bg).into(bgImg);

        scrollView = findViewById(R.id.srcoll_daily_report);
        // The screen height is converted to dp, reduced by 570 and floored at 50 dp, then
        // converted back to pixels for the margin.
        int offset = ScreenUtils.px2dp(getContext(), (float) ScreenUtils.getScreenHeight(getContext())) - 570;
        if (offset < 50)
        {
            offset = 50;
        }
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        // The margin is applied only when the scroll view's parent gives it LinearLayout params.
        if (layoutParams instanceof LinearLayout.LayoutParams)
        {
            ((LinearLayout.LayoutParams) layoutParams).topMargin = ScreenUtils.dp2px(context, offset);
            scrollView.setLayoutParams(layoutParams);
        }
    }

    int test_step = 0;

    public void setCurrentStep(StepRecord stepRecord)
    {
        // A null record is shown as 0 steps.
        int step = stepRecord != null ? stepRecord.getTotalStep() : 0;
        stepNumberText.setText(String.valueOf(step));
        progressView.setStep(step);
    }

    private void mockStepIncrease()
    {
        StepRecord stepRecord = new StepRecord();
        stepRecord.setTotalStep(test_step);
        test_step += 100;

        setCurrentStep(stepRecord);
    }

    public interface OnStepDailyReportListener
    {
        void onCloseClick();
    }

    public void setOnStepDailyReportListener(OnStepDailyReportListener listener)
    {
        this.listener = listener;
    }
}
