/*
 * Decides whether the calorie report popup may open and opens it, as one task of the daily report
 * pipeline. canExecute checks the unlock setting, the app state and the current time slot against
 * the last show time kept in preferences. execute saves that time before starting
 * CalorieReportActivity. Because the time is saved on show, a second call in the same slot on the
 * same day is refused.
 */
package daltedex.sevenmins.sport.dailyreport.calorie;

import android.content.Context;
import android.content.Intent;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.dailyreport.DailyReportTask;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.common.state.AppStateUtils;
import daltedex.sevenmins.sport.refactoring.data.bean.DailyReportBean;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;
import daltedex.sevenmins.sport.utils.DateUtils;

import java.util.Calendar;

/**
 * Decides whether the calorie report may show now (morning or evening slot, once per slot a day,
 * app in the background) and, if so, opens it in a new task.
 */
public class CalorieReportTask extends DailyReportTask {

    /**
     * Holds epoch milliseconds written by execute. The default 0 maps to no slot, so the first
     * show in any slot passes.
     */
    public static final String PREF_LAST_SHOW_TIME = "last_calorie_report_show_time";

    public enum TaskSource {
        UNLOCK_SCREEN,
        PRESS_HOME_BUTTON,
        UNKNOWN
    }

    private final Context context;
    private final TaskSource taskSource;

    public CalorieReportTask(Context context, TaskSource from) {
        this.context = context;
        this.taskSource = from;
    }

    @Override
    protected boolean canExecute() {
        if (taskSource == TaskSource.UNLOCK_SCREEN && SMSettings.getInstance().isUnlockScreenReportDisabled()) {
            return false;
        }
        if (AppStateUtils.isAppForeground(context)
                || !SMSettings.getInstance().isMainCourseAvailable()
                || bbase.gdprV2().canShowPolicyGuideDialog()) {
            return false;
        }
        long now = System.currentTimeMillis();
        int type = getReportTypeByTime(now);
        long lastShowTime = PreferenceStore.getInstance().getLong(PREF_LAST_SHOW_TIME, 0L);
        // The report shows only when now is inside a slot and the last show was on another day or
        // in the other slot. If it was last shown at 8:00 today, a call at 9:30 is the same day
        // and the same morning slot, so false. A call at 20:00 is the evening slot, so true.
        return type >= 0 && (!DateUtils.isSameDay(lastShowTime, now) || type != getReportTypeByTime(lastShowTime));
    }

    @Override
    protected void execute() {
        Analytics.record("calorie_report_activity_should_show");
        PreferenceStore.getInstance().putLong(PREF_LAST_SHOW_TIME, System.currentTimeMillis());
        Intent intent = new Intent(context, CalorieReportActivity.class);
        intent.putExtra(CalorieReportActivity.EXTRA_SOURCE, taskSource.name());
        // An activity started from a context that is not an activity needs this flag. canExecute
        // only passes while the app is not in the foreground.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Morning report 7:00-11:00, evening report 19:00-23:00 local time; -1 outside them or for time 0.
     */
    static int getReportTypeByTime(long time) {
        if (time == 0) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 7 && hour < 11) {
            return DailyReportBean.TYPE_REPORT_MORNING;
        } else if (hour >= 19 && hour < 23) {
            return DailyReportBean.TYPE_REPORT_EVENING;
        }
        return -1;
    }
}
