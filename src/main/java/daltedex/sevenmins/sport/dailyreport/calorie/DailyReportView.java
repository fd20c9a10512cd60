/*
 * A pop-up daily report view that inflates its own layout and fills it from a DailyReportBean:
 * greeting text, step and workout counts, and a calorie ring. It reports both its display and its
 * clicks to Analytics. Callers set a listener and then call bindReport, which stores the bean and
 * the source tag before renderReport fills the views. The stored source goes into every analytics
 * event as "from". Taps on the close area or the go-to-app text set closeClicked and go through
 * notifyAction, which logs the click and calls the listener only when one is set.
 */
package daltedex.sevenmins.sport.dailyreport.calorie;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.coostep.utils.TimeFormatUtil;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.data.bean.DailyReportBean;
import daltedex.sevenmins.sport.ui.CircleProgressBar;
import daltedex.sevenmins.sport.ui.widget.RoundImageView;
import daltedex.sevenmins.sport.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class DailyReportView extends RelativeLayout {

    /**
     * Kept from the last bindReport so a go-workout tap can report whether the target was met and
     * whether it is the morning or evening report; stays null if only renderReport is ever called.
     */
    private DailyReportBean reportBean;

    private TextView titleText;
    private TextView subTitleText;
    private TextView stepCountText;
    private TextView stepTargetText;
    private TextView workoutCountText;
    private TextView workoutTargetText;
    private ImageView stepIcon;
    private ImageView workoutIcon;
    private View closeArea;
    private RoundImageView backgroundImage;

    private TextView gotoAppText;

    //进度文字
    private CircleProgressBar topProgress, bottomProgress;
    /**
     * Text inside the calorie ring shows the completed amount and the daily target; topProgress
     * draws only the part above 100 percent, see setProgress.
     */
    private TextView processStepText,processTargetText;

    public void setListener(DailyReportListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    private DailyReportListener listener;
    /**
     * Set by each click handler just before notifyAction reads it: true for the close area, false
     * for the go-to-app text.
     */
    private boolean closeClicked = true;
    /**
     * Analytics source tag; null until bindReport runs, so events sent before that carry a null
     * "from".
     */
    private String source;
    private Context context;

    public DailyReportView(Context context) {
        this(context, null);
    }

    public DailyReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Views must be looked up before bindClicks, which attaches nothing when closeArea is
        // null.
        initViews(context);
        bindClicks();
    }

    public void bindReport(DailyReportBean dailyReportBean, String source) {
        reportBean = dailyReportBean;
        this.source = source;
        renderReport(reportBean);
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.popwindow_daily_report, this);
        backgroundImage = rootView.findViewById(R.id.riv_daily_report);
        closeArea = rootView.findViewById(R.id.lv_daily_report);
        titleText = rootView.findViewById(R.id.tv_daily_report_title);
        subTitleText = rootView.findViewById(R.id.tv_daily_report_sub_title);
        stepCountText = rootView.findViewById(R.id.tv_daily_report_step_cursteps);
        stepTargetText = rootView.findViewById(R.id.tv_daily_report_step_target);
        workoutCountText = rootView.findViewById(R.id.tv_daily_report_work_curwork);
        workoutTargetText = rootView.findViewById(R.id.tv_daily_report_work_curwork_target);
        stepIcon = rootView.findViewById(R.id.imgv_daily_step_icon);
        workoutIcon = rootView.findViewById(R.id.imgv_daily_work_icon);
        gotoAppText = rootView.findViewById(R.id.tv_goto_app);
        topProgress = findViewById(R.id.progressTop);
        bottomProgress = findViewById(R.id.progressBottom);
        processStepText = findViewById(R.id.tv_process_step);
        processTargetText = findViewById(R.id.tv_process_step_target);
        // The space above the report card is the screen height in dp minus 570, raised to at least
        // 30, then converted back to pixels. An 800 dp tall screen gives 230 dp; a 580 dp screen
        // gives 10, which is raised to 30.
        int actualMarginTop = (ScreenUtils.px2dp(context, (float) ScreenUtils.getScreenHeight(context))) - 570;
        if ((actualMarginTop) < 30){
            actualMarginTop = 30;
        }
        View flReport = findViewById(R.id.fl_report_top);
        ViewGroup.LayoutParams layoutParams = flReport.getLayoutParams();
        // LayoutParams here resolves to RelativeLayout.LayoutParams; the margin is applied only
        // when the parent supplied that type, otherwise the params are left unchanged.
        if (layoutParams instanceof LayoutParams) {
            ((LayoutParams) layoutParams).topMargin = ScreenUtils.dp2px(this.context, actualMarginTop);
            flReport.setLayoutParams(layoutParams);
        }
        Glide.with(context).load(R.drawable.ad_dailyreport_bg).into(backgroundImage);
    }

    /**
     * Fills every view from the bean and records DAILY_REPORT_CONTENT_PV. With a null bean or null
     * context the views keep their old content, but the event is still sent with zero progress,
     * "am" and "none".
     */
    public void renderReport(DailyReportBean dailyReportBean) {
        if (dailyReportBean != null && context != null) {
            // Reaching the calorie target overrides the morning or evening choice for the title
            // and subtitle. Otherwise report type 0 picks the morning strings and any other value
            // picks the evening ones.
            boolean isTargetAchieved = isTargetAchieved(dailyReportBean);
            if (isTargetAchieved) {
                titleText.setText(context.getString(R.string.daily_report_title_hello_pm_2));
                subTitleText.setText(context.getString(R.string.daily_report_sub_title_hello_pm_2));
            } else if (dailyReportBean.getReportType() == 0) {
                titleText.setText(context.getString(R.string.daily_report_title_hello_am));
                subTitleText.setText(context.getString(R.string.daily_report_sub_title_hello_am));
            } else {
                titleText.setText(context.getString(R.string.daily_report_title_hello_pm));
                subTitleText.setText(context.getString(R.string.daily_report_sub_title_hello_pm));
            }

            // The evening stretch text appears only when the target is met and the report type is
            // 1; any other combination shows the go-workout text.
            if (isTargetAchieved && dailyReportBean.getReportType() == 1) {
                gotoAppText.setText(context.getString(R.string.daily_report_do_evening_stretch));
            } else {
                gotoAppText.setText(context.getString(R.string.daily_report_goto_workout));
            }
            stepCountText.setText(context.getString(R.string.x, dailyReportBean.getTodayStep()));
            stepTargetText.setText(" " + context.getString(R.string.daily_report_steps, dailyReportBean.getTodayStepTarget()));
            workoutCountText.setText(context.getString(R.string.x, dailyReportBean.getWorkoutCount()));
            // The workout target shown is always 1, matching the icon rule below, which counts any
            // workout above zero as done.
            workoutTargetText.setText(" "+context.getString(R.string.daily_report_time, 1));
            // Each icon stays dimmed to 30 percent opacity until its goal is met: steps at or
            // above the target, or at least one workout.
            if (dailyReportBean.getTodayStep() >= dailyReportBean.getTodayStepTarget()) {
                stepIcon.setAlpha(1.0f);
            } else {
                stepIcon.setAlpha(0.3f);
            }
            if (dailyReportBean.getWorkoutCount() > 0) {
                workoutIcon.setAlpha(1.0f);
            } else {
                workoutIcon.setAlpha(0.3f);
            }
            // 进度
            int processCal = (int) ((dailyReportBean.getCourceCal() + dailyReportBean.getStepCal()) / 1000.0F);
            // processCal is course plus step calories divided by 1000 and truncated; 150000 and
            // 80000 give 230. A formatted string of five or more characters drops the font from 44
            // sp to 38 sp.
            String cal = context.getString(R.string.x, processCal);
            if (!TextUtils.isEmpty(cal) && cal.length() >= 5){
                processStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP , 38);
            }else {
                processStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
            }
            processStepText.setText(cal);
            // The target goes through the same divide-by-1000 truncation, so a target of 300500
            // shows as 300.
            int processCalTarget = (int) (dailyReportBean.getCalDailyTarget() / 1000.0F);
            String processTarget = context.getString(R.string.daily_report_process_target, processCalTarget);
            processTargetText.setText(processTarget + " " );
            // Calorie sum over the daily target, scaled to a percentage and handed to setProgress,
            // which clamps it and splits it between the two rings.
            int progress = (int) ((dailyReportBean.getCourceCal() + dailyReportBean.getStepCal()) / dailyReportBean.getCalDailyTarget() * 100.0F);
            setProgress(progress);
        }
        // The page-view event is sent for null beans too, so every render call is counted.
        Map<String, Object> usageParam = getCommonUsageParam();
        usageParam.put("currentTime", TimeFormatUtil.format(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss"));
        if (dailyReportBean != null) {
            // These values follow the same calorie, percentage, type, step and workout rules as
            // the views above, so the logged values match what is displayed.
            usageParam.put("finishKcal", (int) ((dailyReportBean.getCourceCal() + dailyReportBean.getStepCal()) / 1000.0F));
            usageParam.put("finishProcess", (int) ((dailyReportBean.getCourceCal() + dailyReportBean.getStepCal()) / dailyReportBean.getCalDailyTarget() * 100.0F));
            if (dailyReportBean.getReportType() == 0) {
                usageParam.put("reportType", "am");
            } else {
                usageParam.put("reportType", "pm");
            }
            if (dailyReportBean.getTodayStep() >= dailyReportBean.getTodayStepTarget()) {
                usageParam.put("stepIsDone", "done");
            } else {
                usageParam.put("stepIsDone", "none");
            }
            if (dailyReportBean.getWorkoutCount() > 0) {
                usageParam.put("workoutIsDone", "done");
            } else {
                usageParam.put("workoutIsDone", "none");
            }
        } else {
            usageParam.put("finishKcal", 0);
            usageParam.put("finishProcess", 0);
            usageParam.put("reportType", "am");
            usageParam.put("stepIsDone", "none");
            usageParam.put("workoutIsDone", "none");
        }
        Analytics.record("DAILY_REPORT_CONTENT_PV", usageParam);
    }

    /**
     * Builds a fresh map for each event, holding the source tag and a constant dr_type of "0";
     * callers add their event-specific keys to it.
     */
    private Map<String, Object> getCommonUsageParam() {
        Map<String, Object> usageParam = new HashMap<>();
        usageParam.put("from", source);
        usageParam.put("dr_type", "0");
        return usageParam;
    }
    /**
     * gotoAppText gets its handler only inside the closeArea null check, so neither control
     * responds if the close area is missing from the layout.
     */
    private void bindClicks() {
        if (closeArea != null) {
            closeArea.setOnClickListener(v -> {
                closeClicked = true;
                notifyAction();

            });
            gotoAppText.setOnClickListener(v -> {
                closeClicked = false;
                notifyAction();

            });
        }
    }

    /**
     * With no listener set, a click records nothing and does nothing. A go-workout click is also
     * ignored while reportBean is null, because its event needs the bean's target and type fields.
     */
    private void notifyAction() {
        if (listener != null) {
            Map<String, Object> usageParam = getCommonUsageParam();
            if (closeClicked) {
                usageParam.put("record", "close");
                usageParam.put("action", "close");
                Analytics.record("DAILY_REPORT_CONTENT_CLICK", usageParam);
                listener.onClose();
            } else {
                if (reportBean != null) {
                    // "achieve" uses the same calorie-sum rule that chooses the title in
                    // renderReport.
                    usageParam.put("achieve", isTargetAchieved(reportBean));
                    if (reportBean.getReportType() == 0) {
                        usageParam.put("type", "morning");
                    } else {
                        usageParam.put("type", "evening");
                    }
                    usageParam.put("record", "goWorkout");
                    usageParam.put("action", "goWorkout");
                    Analytics.record("DAILY_REPORT_CONTENT_CLICK", usageParam);

                    listener.onGoWorkout();
                }
            }
        }
    }

    /**
     * Counts as achieved when step calories plus course calories reach or exceed the daily calorie
     * target; equality counts.
     */
    private boolean isTargetAchieved(DailyReportBean bean) {
        return (bean.getStepCal() + bean.getCourceCal()) >= bean.getCalDailyTarget();
    }

    /**
     * Clamps the value to 0..200. Above 100, the bottom ring is full and the overflow shows on the
     * top ring: 150 gives a full bottom ring and 50 on top. At 80 the top ring is hidden and the
     * bottom ring shows 80.
     */
    private void setProgress(int value) {
        if (value < 0)
            value = 0;
        if (value > 200)
            value = 200;
        if (value > 100) {
            topProgress.setVisibility(VISIBLE);
            bottomProgress.setProgress(100);
            topProgress.setProgress(value - 100);
        } else {
            topProgress.setVisibility(GONE);
            bottomProgress.setProgress(value);
        }
    }

    /**
     * onClose follows a tap on the close area; onGoWorkout follows a tap on the go-to-app text,
     * but only while a report is bound.
     */
    public interface DailyReportListener {
        void onClose();

        void onGoWorkout();
    }
}
