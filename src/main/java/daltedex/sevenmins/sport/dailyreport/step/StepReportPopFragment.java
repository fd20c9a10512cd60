/*
 * Shows the step daily report. Once its view exists, it loads the report and the current step
 * record through DailyReportLoader, hands the record to StepDailyReportView, logs a show event and
 * slides the view in. Its only outward signal is onClose, forwarded from the view to the listener
 * that the host activity sets and clears.
 */
package daltedex.sevenmins.sport.dailyreport.step;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.daltedex.coostep.step.bean.StepRecord;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.dailyreport.step.ui.StepDailyReportView;
import daltedex.sevenmins.sport.fragment.BaseFragment;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.data.bean.DailyReportBean;
import daltedex.sevenmins.sport.refactoring.domain.usecase.report.DailyReportLoader;

import java.util.HashMap;

public class StepReportPopFragment extends BaseFragment {
    private StepDailyReportView reportView;
    /**
     * Created lazily in initViews and reused if the view is created again.
     */
    private DailyReportLoader repository;

    /**
     * Falls back to an empty DailyReportBean when the loader returns null, so it is non-null after
     * initViews.
     */
    private DailyReportBean reportBean;
    /**
     * Read at click time, so after clearListener a close tap does nothing.
     */
    private StepReportListener listener;

    public static StepReportPopFragment newInstance() {
        StepReportPopFragment fragment = new StepReportPopFragment();
        return fragment;
    }

    public interface StepReportListener {
        void onClose();
    }

    public void setListener(StepReportListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step_daily_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Runs on every onViewCreated, so each view recreation reloads the report and step record,
     * logs another show event and replays the animation.
     */
    private void initViews(View view) {
        if (repository == null) {
            repository = new DailyReportLoader();
        }
        reportBean = repository.loadDailyReport();
        if (reportBean == null) {
            reportBean = new DailyReportBean();
        }

        reportView = (StepDailyReportView) view.findViewById(R.id.view_step_daily_report);
        reportView.setOnStepDailyReportListener(() -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        StepRecord stepRecord = repository.loadStepRecord();
        // The step record may be null; it is passed through as is, and only the analytics step
        // count is left out when it is null.
        reportView.setCurrentStep(stepRecord);

        // 打个统计
        HashMap<String, Object> params = new HashMap<>();
        if (stepRecord != null) {
            params.put("step", String.valueOf(stepRecord.getTotalStep()));
        }
        // The event is recorded even when params is empty.
        Analytics.record("walking_report_activity_show", params);

        // pop_bottom_in is applied to the report view only after its content and listener are set.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_bottom_in);
        reportView.startAnimation(animation);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
