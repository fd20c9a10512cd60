/*
 * Displays one day's step record with a goal ring, a remaining-steps bar, a next-badge tip,
 * calories, distance and active time, plus a history histogram and a badge list. selectedRecord is
 * the state every renderer reads. Live StepManager updates write into it while it is today's
 * record, a histogram column click replaces it with a stored day, and updateViews redraws
 * everything from it. History, badges and total distance come from StepDataHelper; they are loaded
 * on each resume and cancelled on pause, and each callback queues its view work on executor. The
 * StepManager listener lives from onCreate to onDestroy.
 */
package com.daltedex.coostep.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.coostep.R;
import com.daltedex.coostep.customviews.AchieveAdapter;
import com.daltedex.coostep.customviews.AchievePopup;
import com.daltedex.coostep.customviews.CircularProgressBar;
import com.daltedex.coostep.customviews.GoalDialog;
import com.daltedex.coostep.customviews.ViewStyler;
import com.daltedex.coostep.customviews.chartview.histogram.LGColumeGradientView;
import com.daltedex.coostep.service.stepservice.StepEventRecorder;
import com.daltedex.coostep.service.stepservice.StepManager;
import com.daltedex.coostep.service.stepservice.StepUpdateListener;
import com.daltedex.coostep.step.bean.StepAchivement;
import com.daltedex.coostep.step.bean.StepGoal;
import com.daltedex.coostep.step.bean.StepRecord;
import com.daltedex.coostep.step.bean.StepSummary;
import com.daltedex.coostep.step.data.StepRepository;
import com.daltedex.coostep.utils.FormatUtils;
import com.daltedex.coostep.utils.KeyboardUtils;
import com.daltedex.coostep.utils.MainThreadHandler;

import java.util.ArrayList;
import java.util.List;

public class StepDetailActivity extends BBaseActivity implements View.OnClickListener, StepUpdateListener, StepDataHelper.StepDataCallback {

    private static final String TAG = StepDetailActivity.class.getSimpleName();

    private RelativeLayout rootLayout;
    private CircularProgressBar stepProgress;
    private TextView cycleMidText;
    private TextView cycleBottomText;
    private TextView dateText;
    private TextView caloriesText;
    private TextView distanceText;
    private TextView hourText;
    private TextView minText;
    private TextView targetTipText;
    private TextView currentStepText;
    private TextView totalDistanceText;
    private ProgressBar stepProgressBar;
    private ImageView newAchieveIcon;
    private RecyclerView achieveRecycler;
    private AchieveAdapter achieveAdapter;

    private GoalDialog goalDialog;
    /**
     * Goal list cached for the dialog; it is fetched again from StepRepository only while it is
     * null or empty.
     */
    private List<StepGoal> goals;
    /**
     * History from onHistoryLoaded, where chart column i maps to records.get(i); it is null until
     * the first load.
     */
    private List<StepRecord> records;

    private LGColumeGradientView histogramView;

    private StepDataHelper dataHelper;

    private MainThreadHandler executor;

    private AchievePopup achievePopup;
    /**
     * Record currently on screen; it is null until the first live update or column click, and
     * updateViews draws nothing before then.
     */
    private StepRecord selectedRecord;

    /**
     * Today's date as returned by FormatUtils, compared with record dates to tell today from past
     * days; it is refreshed on resume and on live updates.
     */
    private String todayDate = "";
    /**
     * False unless the intent carries COMEFROMMAIN set to true; it decides whether finish starts
     * another component first.
     */
    private boolean fromMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        // From Lollipop on, content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            // 用透明状态栏覆盖
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_step_detail);

        // refreshGoalDialog runs first so updateViews finds goalDialog, and initViews precedes
        // initService in case StepManager's refresh reports back at once.
        initData();
        refreshGoalDialog();
        initViews();
        initService();
        bindListeners();
    }

    private void initData() {

        if (getIntent().hasExtra("COMEFROMMAIN")) {
            fromMain = getIntent().getBooleanExtra("COMEFROMMAIN", false);
        }
        todayDate = FormatUtils.getTodayDate();
        dataHelper = new StepDataHelper();

        executor = new MainThreadHandler();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rv_step_detail_bg);
        stepProgress = findViewById(R.id.progress_step);
        cycleMidText = findViewById(R.id.tv_step_cicle_mid);
        cycleBottomText = findViewById(R.id.tv_step_cicle_bottom);
        caloriesText = findViewById(R.id.tv_step_calories);
        distanceText = findViewById(R.id.tv_step_distance);
        dateText = findViewById(R.id.tv_step_date);
        hourText = findViewById(R.id.tv_step_activetime_hour);
        minText = findViewById(R.id.tv_step_activetime_min);
        achieveRecycler = findViewById(R.id.rcy_step_achivement);
        targetTipText = findViewById(R.id.tv_step_target_tip);
        currentStepText = findViewById(R.id.tv_current_step);
        totalDistanceText = findViewById(R.id.tv_step_dis_total);
        stepProgressBar = findViewById(R.id.pro_step_progress);
        newAchieveIcon = findViewById(R.id.imgv_step_new_achive);
        histogramView = findViewById(R.id.columeview_step_history);
        histogramView.setInterger(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        achieveRecycler.setHasFixedSize(true);
        achieveRecycler.setLayoutManager(manager);

        achievePopup = new AchievePopup(this);
    }

    private void initService() {
        StepManager.getInstance().addListener(this);
        // The listener is added before the refresh so the refresh's result reaches this activity.
        StepManager.getInstance().refresh();
        StepEventRecorder.recordDetailShown(TAG);
    }

    private void bindListeners() {
        findViewById(R.id.imgv_step_sec_back).setOnClickListener(this);
        findViewById(R.id.lv_step_target_edit).setOnClickListener(this);
        cycleBottomText.setOnClickListener(this);
        histogramView.setOnColumnClickListener(index -> {
            StepEventRecorder.recordHistoryClick(TAG);
            // Clicks that arrive before history has loaded, or on an index past the list, are
            // ignored.
            if (records != null && index < records.size()) {
                selectedRecord = records.get(index);
                updateViews();
                // Today's stored row can lag the live count, so a refresh lets onStepUpdated
                // overwrite it with current values.
                if (selectedRecord.getRecordDate() != null && selectedRecord.getRecordDate().equals(todayDate)) {
                    StepManager.getInstance().refresh();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        todayDate = FormatUtils.getTodayDate();
        // The callback is set again on each resume because onPause cancels the helper; the date is
        // recomputed in case the day changed while paused.
        dataHelper.setCallback(this);
        dataHelper.loadData(todayDate);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataHelper.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgv_step_sec_back) {
            finish();
        } else if (v.getId() == R.id.lv_step_target_edit || v.getId() == R.id.tv_step_cicle_bottom) {
            showGoalDialog();
            StepEventRecorder.recordTargetEditClick(TAG);
        }
    }

    private void refreshGoalDialog() {
        if (goals == null || goals.size() == 0) {
            goals = StepRepository.getGoals();
        }
        StepGoal currentGoal = StepRepository.getCurrentGoal();
        if (goalDialog == null) {
            goalDialog = new GoalDialog(this, goals, currentGoal);
            // Picking a goal only redraws the view, since updateViews reads goalDialog again for
            // the ring.
            goalDialog.setOnGoalSelectedListener(goal -> {
                if (selectedRecord != null) {
                    updateViews();
                }
            });
        }
        // Runs on every call, so an existing dialog also receives the current goal from
        // StepRepository.
        goalDialog.updateGoals(goals, currentGoal);
    }

    private void showGoalDialog() {
        refreshGoalDialog();
        if (goalDialog != null) {
            goalDialog.show();
        }
    }

    @Override
    public void onStepUpdated(int steps, float calories, float distance, String activeTime, int remainSteps, int targetSteps) {
        // todayDate is moved forward when the day has changed, and the previous day's record is
        // then left as loaded while a new record takes today's updates.
        String currentDate = FormatUtils.getTodayDate();
        if (!currentDate.equals(todayDate)) {
            if (selectedRecord != null && todayDate.equals(selectedRecord.getRecordDate())) {
                selectedRecord = null;
            }
            todayDate = currentDate;
        }
        // Live values apply only when nothing is shown, the shown record has no date, or it is
        // today's; while a past column is selected, updates are dropped and that day stays on
        // screen.
        if (selectedRecord == null ||
                TextUtils.isEmpty(selectedRecord.getRecordDate()) ||
                todayDate.equals(selectedRecord.getRecordDate())) {
            if (selectedRecord == null) {
                selectedRecord = new StepRecord();
            }
            selectedRecord.setTotalStep(steps);
            selectedRecord.setTargetStep(targetSteps);
            selectedRecord.setCalories(calories);
            selectedRecord.setDistance(distance);
            selectedRecord.setmActiveTime(activeTime);
            // Stamping the date makes later updates and updateViews treat this record as today's.
            selectedRecord.setRecordDate(currentDate);

            updateViews();
        }
    }

    private void updateViews() {
        if (selectedRecord == null) {
            return;
        }
        // Remaining steps clamp at 0 and the bar maximum is the larger of target and total: a
        // target of 8000 with 5000 walked gives 3000 left and a max of 8000, while 9000 walked
        // gives 0 left and a max of 9000.
        int target = selectedRecord.getTargetStep() < selectedRecord.getTotalStep() ? 0 : selectedRecord.getTargetStep() - selectedRecord.getTotalStep();
        int maxProgress = selectedRecord.getTargetStep() <= selectedRecord.getTotalStep() ? selectedRecord.getTotalStep()
                : selectedRecord.getTargetStep();

        // Today's record keeps the target comparison, while a past day is measured against
        // dataHelper's next target for its total; a record with no date sets no bar maximum, so
        // the bar keeps its previous max.
        if (!TextUtils.isEmpty(selectedRecord.getRecordDate()) && todayDate.equals(selectedRecord.getRecordDate())) {
            dateText.setText(R.string.step_second_today_steps);
            stepProgressBar.setMax(maxProgress);
        } else if (!TextUtils.isEmpty(selectedRecord.getRecordDate())) {
            dateText.setText(FormatUtils.formatDate(selectedRecord.getRecordDate()));
            int nextTargetSteps = dataHelper.getNextTarget(selectedRecord.getTotalStep());
            target = nextTargetSteps < selectedRecord.getTotalStep() ? 0 : nextTargetSteps - selectedRecord.getTotalStep();
            maxProgress = nextTargetSteps;
            stepProgressBar.setMax(maxProgress);
        }
        currentStepText.setText(getString(R.string.x, target));
        stepProgressBar.setProgress(selectedRecord.getTotalStep());

        // The tip keys off maxProgress: today with a target of 10000 and 3000 walked gives a max
        // of 10000 and the 10000 badge.
        updateNextAchieve(maxProgress, newAchieveIcon, targetTipText);

        String stepText = FormatUtils.formatSteps(selectedRecord.getTotalStep());
        cycleMidText.setText(stepText);
        // A formatted step string of six or more characters drops the ring text from 42sp to 38sp.
        if (!TextUtils.isEmpty(stepText) && stepText.length() >= 6) {
            cycleMidText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);
        } else {
            cycleMidText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
        }

        distanceText.setText(getString(R.string.x_float, selectedRecord.getDistance()));
        caloriesText.setText(getString(R.string.x_float, selectedRecord.getCalories()));

        // Only the first two colon-separated parts are shown; a value without a colon leaves the
        // previous hour and minute text in place.
        if (!TextUtils.isEmpty(selectedRecord.getmActiveTime()) && selectedRecord.getmActiveTime().contains(":")) {
            String[] times = selectedRecord.getmActiveTime().split(":");
            hourText.setText(times[0]);
            minText.setText(times[1]);
        }

        if (goalDialog != null) {
            // The ring's maximum is the dialog's next goal, separate from the bar's maximum above;
            // isGoalReached is read right after getNextGoal has been given this total.
            int goal = goalDialog.getNextGoal(selectedRecord.getTotalStep());
            if (goalDialog.isGoalReached()) {
                cycleBottomText.setText(getString(R.string.step_second_goal_done));
                // A reached goal gets a style on tv_step_circle_out with a fully transparent
                // parent colour and a 10dp value converted to pixels; otherwise that style is
                // reset.
                int parent = Color.parseColor("#00000000");
                int child = Color.parseColor("#99caff70");
                ViewStyler.applyStyle(findViewById(R.id.tv_step_circle_out), 2, parent, 0, child, dpToPx(10), 0, 0);

            } else {
                cycleBottomText.setText(String.format("%s %s", getString(R.string.step_second_goal), getString(R.string.x, goal)));
                ViewStyler.resetStyle(findViewById(R.id.tv_step_circle_out));
            }
            stepProgress.setMax(goal);
            stepProgress.setProgress(selectedRecord.getTotalStep());
        }

    }

    /**
     * Same rounding as the conversion above: 10dp at density 3.0 gives (int)(30 + 0.5) = 30px.
     */
    private int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    @Override
    public void onGoalUpdated(int totalSteps, float calories, float distance, String activeTime, StepGoal currentGoal, StepGoal nextGoal) {
        // Does nothing until badges have loaded; with no current goal, -1 is passed to highlight.
        if (achieveAdapter != null) {
            achieveAdapter.highlight(currentGoal != null ? currentGoal.getTargetStep() : -1);
        }
    }

    private void updateNextAchieve(int next, ImageView newAchievement, TextView tipText) {
        String tip = getString(R.string.step_achivement_next) + " ";
        // The badge is chosen by exact tier; values above 50000 cap at the 50000 badge, and any
        // other value, such as 8000 or 0, falls back to 2000.
        switch (next) {
            case 2000:
                tip += getString(R.string.step_target_achive_2000);
                newAchievement.setBackgroundResource(R.mipmap.steps_achive_2000);
                break;
            case 5000:
                tip += getString(R.string.step_target_achive_5000);
                newAchievement.setBackgroundResource(R.mipmap.steps_achive_5000);
                break;
            case 10000:
                tip += getString(R.string.step_target_achive_10000);
                newAchievement.setBackgroundResource(R.mipmap.steps_achive_10000);
                break;
            case 20000:
                tip += getString(R.string.step_target_achive_20000);
                newAchievement.setBackgroundResource(R.mipmap.steps_achive_20000);
                break;
            case 30000:
                tip += getString(R.string.step_target_achive_30000);
                newAchievement.setBackgroundResource(R.mipmap.steps_achive_30000);
                break;
            case 40000:
                tip += getString(R.string.step_target_achive_40000);
                newAchievement.setBackgroundResource(R.mipmap.steps_achive_40000);
                break;
            case 50000:
                tip += getString(R.string.step_target_achive_50000);
                newAchievement.setBackgroundResource(R.mipmap.steps_achive_50000);
                break;
            default:
                if (next > 50000) {
                    tip += getString(R.string.step_target_achive_50000);
                    newAchievement.setBackgroundResource(R.mipmap.steps_achive_50000);
                } else {
                    tip += getString(R.string.step_target_achive_2000);
                    newAchievement.setBackgroundResource(R.mipmap.steps_achive_2000);
                }
                break;
        }

        tipText.setText(tip);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down outside the focused view hides the soft keyboard; the event is still
        // dispatched below either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (KeyboardUtils.isTouchOutside(currentFocus, ev)) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }
        // If the window does not consume the event, the Activity's own touch handling runs.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (histogramView != null) {
            histogramView.release();
        }
        if (achieveAdapter != null) {
            // Clearing the click listener drops the adapter's hold on the lambda that captures
            // this activity.
            achieveAdapter.setOnAchieveClickListener(null);
        }
        if (achievePopup != null && achievePopup.isShowing()) {
            achievePopup.dismiss();
        }
        if (goalDialog != null) {
            goalDialog.release();
            if (goalDialog.isShowing()) {
                goalDialog.dismiss();
            }
        }

        // Removing the listener stops the StepManager singleton from calling back into a destroyed
        // activity and its views.
        dataHelper.release();
        StepManager.getInstance().removeListener(this);
    }

    @Override
    public void onAchievementsLoaded(List<StepAchivement> stepAchivements) {
        // The first load builds the adapter and its click-to-popup handler; later loads only swap
        // the data, keeping the adapter and its listener.
        executor.post(() -> {
            if (achieveAdapter == null) {
                achieveAdapter = new AchieveAdapter(StepDetailActivity.this, stepAchivements);
                achieveAdapter.setOnAchieveClickListener(achive -> {
                    if (achive != null) {
                        // achievePopup is normally made in initViews; it is recreated here only if
                        // it is null.
                        if (achievePopup == null) {
                            achievePopup = new AchievePopup(StepDetailActivity.this);
                        }
                        achievePopup.setAchieve(achive);
                        achievePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                        StepEventRecorder.recordAchieveClick(TAG, achive.getStepAchive(), achive.getAchiveCount());
                    }
                });
                achieveRecycler.setAdapter(achieveAdapter);
            } else {
                achieveAdapter.setData(stepAchivements);
            }
        });
    }

    @Override
    public void onSummaryLoaded(StepSummary summary) {
        if (summary != null) {
            // A null summary is ignored, leaving the previous total distance shown.
            executor.post(() -> totalDistanceText.setText(getString(R.string.x_float, summary.getTotalDistance())));
        }
    }

    @Override
    public void onHistoryLoaded(List<StepRecord> stepRecords) {
        executor.post(() -> {
            // records is stored before the chart data is built, so column indices line up with
            // records when a column is clicked.
            records = stepRecords;
            ArrayList datas = dataHelper.buildChartData(records, StepDetailActivity.this);
            histogramView.setColumeData(datas);
        });
    }

    @Override
    public void finish() {
        // Return to the host app's main screen unless this page was opened from it
        if (!fromMain) {
            // Starting a component that cannot be resolved throws; the exception is caught so
            // super.finish still runs.
            ComponentName componentName = new ComponentName("abs.workout.fitness.tabata.hiit.stomach", "daltedex.sevenmins.sport.activity.MainActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(componentName);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.finish();
    }
}
