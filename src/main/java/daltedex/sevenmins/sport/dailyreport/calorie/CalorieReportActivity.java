/*
 * Shows the calorie daily report popup. On create it loads today's report, labels it morning or
 * evening by the current hour, and binds it with the launch source to the report view, which calls
 * back here on close or go. The listener is cleared in onDestroy before the activity goes away.
 */
package daltedex.sevenmins.sport.dailyreport.calorie;

import android.os.Bundle;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.activity.SMBaseActivity;
import daltedex.sevenmins.sport.refactoring.data.bean.DailyReportBean;
import daltedex.sevenmins.sport.refactoring.domain.usecase.report.DailyReportLoader;

import java.util.Calendar;

/**
 * The calorie daily report popup: today's step and workout calories against the daily target.
 * Close finishes; "go" opens the workouts.
 */
public class CalorieReportActivity extends SMBaseActivity implements DailyReportView.DailyReportListener {

    public static final String tagPrefix = "_calorie_report";
    public static final String EXTRA_SOURCE = "source";

    private DailyReportView reportView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportView = (DailyReportView) findViewById(R.id.view_daily_report);
        reportView.setListener(this);
        DailyReportBean bean = new DailyReportLoader().loadDailyReport();
        // Before noon counts as morning and from 12:00 on as evening, so 11:59 gives
        // TYPE_REPORT_MORNING and 12:00 gives TYPE_REPORT_EVENING. This split only labels the
        // report; whether it opens is decided by the task's own time windows.
        bean.setReportType(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12
                ? DailyReportBean.TYPE_REPORT_MORNING : DailyReportBean.TYPE_REPORT_EVENING);
        reportView.bindReport(bean, getSource());
    }

    protected String getSource() {
        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        // A launch that carries no source extra is reported as UNKNOWN.
        return source == null ? CalorieReportTask.TaskSource.UNKNOWN.name() : source;
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onGoWorkout() {
        MainActivity.launch(this, 0, false);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.abs_activity_calorie_report;
    }

    @Override
    protected StatusBarMode getStatusBarMode() {
        return StatusBarMode.TRANSPARENT_STATUS;
    }

    @Override
    protected void onDestroy() {
        if (reportView != null) {
            reportView.clearListener();
        }
        super.onDestroy();
    }
}
