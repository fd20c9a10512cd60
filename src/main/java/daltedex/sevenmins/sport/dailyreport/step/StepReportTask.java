/*
 * Decides whether the step report pop-up may be shown and launches it. canExecute first requires
 * the feature flag, then either a forced show or a set of app-state checks plus a time window not
 * yet used today. Each non-forced outcome is logged with a reason. execute stores the show time
 * that the next canExecute compares against, then starts the /report/step route.
 */
package daltedex.sevenmins.sport.dailyreport.step;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.AppConfig;
import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.dailyreport.DailyReportTask;
import daltedex.sevenmins.sport.dailyreport.step.ui.StepStatus;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.common.UserStatus;
import daltedex.sevenmins.sport.refactoring.common.state.AppStateUtils;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;
import daltedex.sevenmins.sport.utils.DateUtils;

import java.util.Calendar;
import java.util.HashMap;

public class StepReportTask extends DailyReportTask {

    /**
     * Only UNLOCK_SCREEN changes behaviour, and only while unlock-screen reports are disabled in
     * settings.
     */
    public enum TaskSource{
        UNLOCK_SCREEN,
        PRESS_HOME_BUTTON,
        UNKNOWN
    }

    private Context context;
    private TaskSource taskSource;

    public StepReportTask(Context context, TaskSource from) {
        this.context = context;
        this.taskSource = from;
    }

    /**
     * Leaves taskSource null, so the unlock-screen check never blocks this task.
     */
    public StepReportTask(Context context) {
        this.context = context;
    }

    @Override
    protected boolean canExecute() {
        // A forced show skips all other checks and records no show result. With the feature flag
        // off, nothing is logged and false is returned.
        boolean canExecute = false;
        if (AppConfig.isStepReportEnabled()) {
            if (UserStatus.shouldForceShow()){
                canExecute = true;
            }else {
                // Besides the source check, the app must be in the background, the main course
                // available and the policy guide dialog not pending.
                if (!isUnlockScreenSource()
                        && !AppStateUtils.isAppForeground(context) // App不在前台
                        && SMSettings.getInstance().isMainCourseAvailable()
                        && !bbase.gdprV2().canShowPolicyGuideDialog()) {
                    // A show is allowed only inside a report window, and not when the last show
                    // fell in the same window of the same day. With a show at 12:30 today, 13:45
                    // is refused, while 15:10 or 12:30 tomorrow is allowed. A stored 0 maps to
                    // UNKNOWN, which never equals a real window.
                    long lastShowTime = PreferenceStore.getInstance().getLong("last_walking_report_show_time", 0L);
                    long currentTime = System.currentTimeMillis();
                    ReportType reportTypeByCurrent = getReportTypeByTime(currentTime);
                    bbase.loge("Morgan", "reportType: " + reportTypeByCurrent.name());
                    // 同一天同一时段只展示一次
                    canExecute = reportTypeByCurrent != ReportType.UNKNOWN
                            && (!DateUtils.isSameDay(lastShowTime, currentTime)
                            || reportTypeByCurrent != getReportTypeByTime(lastShowTime));
                    if (canExecute) {
                        logShowResult(true, null);
                    } else {
                        logShowResult(false, "wrong time");
                    }
                }else {
                    logShowResult(false, "not match common condition");
                }
            }
        }
        return canExecute;
    }

    /**
     * True only for unlock-screen triggers while the settings flag disables unlock-screen reports.
     */
    private boolean isUnlockScreenSource(){
        return taskSource == TaskSource.UNLOCK_SCREEN && SMSettings.getInstance().isUnlockScreenReportDisabled();
    }

    @Override
    protected void execute() {
        bbase.loge("Morgan", "stepreport task execute");
        Analytics.record("walking_report_activity_should_show");
        // Saved before navigating; canExecute reads it to allow one show per window per day.
        // NEW_TASK is added because the activity may be started from outside an activity context.
        PreferenceStore.getInstance().putLong("last_walking_report_show_time", System.currentTimeMillis());
        ARouter.getInstance().build("/report/step").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
    }

    private int getStageByStep(int step) {
        return StepStatus.getNearestStepStatusByCurrentStepNumber(step).stage;
    }

    /**
     * Maps a timestamp to a window using the device's default time zone. Hours 12 and 13 give
     * FIRST_TIME, 15 and 16 SECOND_TIME, 18 and 19 THIRD_TIME, and 21 and 22 FOUR_TIME. Hours 14,
     * 17, 20, 23 through 11, and a time of 0 give UNKNOWN.
     */
    private ReportType getReportTypeByTime(long time) {
        ReportType reportType = ReportType.UNKNOWN;
        if (time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour >= 12 && hour < 14) {
                reportType = ReportType.FIRST_TIME;
            } else if (hour >= 15 && hour < 17) {
                reportType = ReportType.SECOND_TIME;
            } else if (hour >= 18 && hour < 20) {
                reportType = ReportType.THIRD_TIME;
            } else if (hour >= 21 && hour < 23) {
                reportType = ReportType.FOUR_TIME;
            }
        }
        return (reportType);
    }

    private enum ReportType {
        FIRST_TIME, SECOND_TIME, THIRD_TIME, FOUR_TIME, UNKNOWN
    }

    /**
     * Uses the same event name that execute records without parameters. Here "show" is "true" or
     * "false", and "reason" is added only when it is non-empty.
     */
    private void logShowResult(boolean show, String reason) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("show", String.valueOf(show));
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }
        Analytics.record("walking_report_activity_should_show", params);
    }

}
