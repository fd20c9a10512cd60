/*
 * Shows the home workout list, with a header view for habit, step and daily-card entries above a
 * RecyclerView fed by WorkoutsAdapter. Each time the view is created it submits an AUTO FitManager
 * request with eight retries, while pull-to-refresh and the loading view's retry button submit
 * REMOTE requests. FitRequestCallback turns step and final responses into presenter loads, and the
 * presenter returns results through onWorkoutDataLoaded, which fills the header and the adapter.
 * The hasFitResponse field is shared by every callback instance and links a step response to the
 * final response that follows it. EventBus events and step updates keep the header and list
 * current until onDestroy unregisters everything.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.business.bbase;
import com.daltedex.coostep.service.stepservice.StepDataListener;
import com.daltedex.coostep.service.stepservice.StepManager;
import com.daltedex.coostep.step.bean.StepGoal;
import com.daltedex.coostep.views.StepDetailActivity;
import com.daltedex.fit.FitManager;
import com.daltedex.fit.course.callback.ResponseCallback;
import com.daltedex.fit.course.request.FitRequest;
import com.daltedex.fit.course.request.FitResponse;
import com.daltedex.fit.course.request.result.ExerciseResult;

import daltedex.sevenmins.sport.AppConfig;
import daltedex.sevenmins.sport.HabitUtils;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.RVShowRecorder;
import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.bbase.UsageParams;
import daltedex.sevenmins.sport.dailyreport.calorie.DailyReportInnerActivity;
import daltedex.sevenmins.sport.event.CommonEvent;
import daltedex.sevenmins.sport.event.HabitEvent;
import daltedex.sevenmins.sport.fragment.BaseFragment;
import daltedex.sevenmins.sport.helper.LinkHelper;
import daltedex.sevenmins.sport.model.StepModel;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.data.bean.workout.WorkoutData;
import daltedex.sevenmins.sport.refactoring.domain.logic.usage.UsageLogger;
import daltedex.sevenmins.sport.refactoring.presentation.logic.WorkoutDataCallback;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;
import daltedex.sevenmins.sport.refactoring.presentation.ui.adapter.WorkoutsAdapter;
import daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.mvp.WorkoutsContract;
import daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.mvp.presenter.WorkoutsPresenter;
import daltedex.sevenmins.sport.ui.HabitHeaderView;
import daltedex.sevenmins.sport.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance serves as step listener, workout data callback and MVP view, so StepManager, the
 * presenter and the adapter data flow all call back into this fragment.
 */
public class NewWorkoutsFragment extends BaseFragment implements StepDataListener, WorkoutDataCallback, WorkoutsContract.WorkoutsView {
    private static final String TAG = NewWorkoutsFragment.class.getSimpleName();

    private View rootView;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LoadingView loadingView;

    private WorkoutsAdapter adapter;
    private HabitHeaderView habitHeaderView;
    private WorkoutsContract.Presenter presenter;
    private boolean needReloadData;
    /**
     * Created in initViews, so it stays null until the first view is built, which is why
     * onHiddenChanged and onReceiveEvent check it for null.
     */
    private RVShowRecorder recorder;

    /**
     * Page key passed to UsageLogger for both the page start and the page result entries.
     */
    private final String pageName = "home";

    public NewWorkoutsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter and EventBus registrations belong to the fragment, not to its view, and
        // onDestroy undoes both, so these calls must stay paired with that method.
        presenter = new WorkoutsPresenter();
        presenter.attachView(this);
        EventBus.getDefault().register(this);

        AppConfig.init();
        AppConfig.checkVersion();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs only on the first inflation; later calls hand back the same tree with the
        // adapter, header and listeners already wired.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_workouts, container, false);
            initViews();
        }

        // The root view is reused, so detach it from any previous parent first
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, including when the cached root view is returned again, so
        // each one submits a new AUTO request.
        loadInitData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The step listener registered in onWorkoutDataLoaded is removed here too, and the header
        // callback is cleared so the header no longer calls into this fragment.
        presenter.detachView();
        EventBus.getDefault().unregister(this);
        StepManager.getInstance().unregisterListener(this);
        if (habitHeaderView != null) {
            habitHeaderView.setCallback(null);
        }
        if (adapter != null) {
            adapter.release();
            adapter.clear();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        Analytics.record("home_hi_page_pv");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the transition to visible counts a page view and asks the recorder to report the
        // items it has seen.
        if (!hidden) {
            Analytics.record("Workout_Fragment_PV", UsageParams.getWorkoutPageParams());

            Log.d(TAG, "onHiddenChanged() called with: hidden = [" + hidden + "]");

            if (recorder != null) {
                recorder.reportCompletedItems();
            }
        }
    }

    @Override
    public void onPageSelected() {
        // Skips the reload until the view exists; the presenter gets false as its first argument,
        // unlike requestData.
        if (isViewCreated()) {
            loadLocalData(false);
        }
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipeFreshLayout_workout);
        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // A pull always goes to the network and uses a callback with reportUsage false; the
        // spinner is stopped later by hideRefreshing in onFitResponse.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Analytics.record("REFRESH_COURSE_DATA_BY_PULL");
                EventBus.getDefault().post(CommonEvent.refreshOperational);

                requestRemoteData();
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerView_program);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The header is built in code and added to the adapter as its header view rather than
        // being part of the fragment layout.
        habitHeaderView = new HabitHeaderView(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        habitHeaderView.setLayoutParams(layoutParams);
        habitHeaderView.initViewModel(this);
        habitHeaderView.setCallback(new HabitHeaderView.Callback() {
            @Override
            public void onHeaderGuideClick() {
                ActivityStackManager.getInstance().clearTasks((Context) context);
                ActivityStackManager.getInstance().launchGuide(getActivity());
            }

            @Override
            public void onRecordStepClick() {
                bbase.usage().record("MAIN_STEP_ENTER_CLICK");

                Intent intent = new Intent(getActivity(), StepDetailActivity.class);
                intent.putExtra("COMEFROMMAIN", true);
                startActivity(intent);
            }

            @Override
            public void onHabitClick() {
                EventBus.getDefault().post(new HabitEvent(HabitUtils.getHabit()));
            }

            @Override
            public void onOperationalClick(String href) {
                LinkHelper.getInstance().openLink(href, "OPERATION_HOME_ITEM");
            }

            @Override
            public void onDailyCardClick() {
                DailyReportInnerActivity.start(getActivity(), false);
            }
        });
        adapter = new WorkoutsAdapter(getActivity());
        adapter.addHeaderView(habitHeaderView);

        recyclerView.setAdapter(adapter);

        // The recorder is both a scroll listener and the holder of the shown-item state that
        // reportCompletedItems and reattachListener act on.
        recorder = new RVShowRecorder(recyclerView, adapter, null);
        recyclerView.addOnScrollListener(recorder);

        loadingView = rootView.findViewById(abs.workout.fitness.tabata.hiit.stomach.R.id.loadingView);
        // Retrying from the error state disables pull-to-refresh until hideLoading turns it back
        // on, then sends the same REMOTE request a pull would.
        loadingView.setRetryClickLis(view -> {
            Analytics.record("REFRESH_COURSE_DATA_BTN_CLICK");
            refreshLayout.setEnabled(false);
            EventBus.getDefault().post(CommonEvent.refreshOperational);

            requestRemoteData();
        });
    }

    /**
     * Tagged home_manual with reportUsage false, so manual refreshes never call
     * UsageLogger.logPageResult.
     */
    private void requestRemoteData() {
        FitManager.getInstance().newRequest()
                .setRequestMode(FitRequest.RequestMode.REMOTE)
                .setCallback(new FitRequestCallback("home_manual", false))
                .build()
                .submit();
    }

    /**
     * Uses AUTO mode with up to eight retries and a callback tagged home_init with reportUsage
     * true, making this the only request that logs the page result.
     */
    private void loadInitData() {
        bbase.logv(TAG, "initData: needReloadData ? " + needReloadData);

        needReloadData = false;

        UsageLogger.logPageStart(pageName);

        FitManager.getInstance().newRequest()
                .setRequestMode(FitRequest.RequestMode.AUTO)
                .setRetryTimes(8)
                .setCallback(new FitRequestCallback("home_init", true))
                .build()
                .submit();
    }

    /**
     * Differs from loadLocalData only in passing true as the presenter's first argument; both do
     * nothing when the presenter is null.
     */
    private void requestData(boolean forceRefresh) {
        if (presenter != null) {
            presenter.loadData(true, forceRefresh);
        }
    }

    private void loadLocalData(boolean forceRefresh) {
        if (presenter != null) {
            presenter.loadData(false, forceRefresh);
        }
    }

    @Override
    public void onWorkoutDataLoaded(WorkoutData data, boolean refreshRecorder) {
        // isActive comes from BaseFragment; results that arrive after it turns false are dropped
        // without touching the views.
        if (!isActive()) {
            return;
        }

        if (data != null) {
            boolean guideComplete = SMSettings.getInstance().getGuideComplete();
            // Example: guide not complete but steps available gives an enabled header and true for
            // the adapter's flag, while a completed guide gives an enabled header and false; with
            // neither, both are false.
            boolean applyEnableHeaderData = guideComplete || StepModel.getInstance().isStepAvailable();
            habitHeaderView.updateData(applyEnableHeaderData);
            adapter.setData(data, !guideComplete && applyEnableHeaderData);

            // The presenter decides via refreshRecorder whether the recorder should reattach to
            // the new item set.
            if (refreshRecorder) {
                recorder.reattachListener();
            }

            // The loading view hides only when there is content, so an empty result leaves the
            // loading or error state in place.
            if (!adapter.isEmpty()) {
                hideLoading();
            }

            // The final-result event is recorded here only for complete data, with true when the
            // adapter holds items; failed requests record it in onFitResponse instead.
            if (data.isComplete()) {
                Analytics.record("WORKOUT_COURSE_DATA_LOAD_FINAL_RESULT", !adapter.isEmpty());
            }

            // Step updates are listened to only after the first non-null data arrives; onDestroy
            // unregisters the listener.
            StepManager.getInstance().registerListener(this);
        }
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);

    }

    /**
     * onFitResponse passes the response source name as type and the callback's page tag, such as
     * home_init, as the value stored under source.
     */
    private void reportStepResult(boolean success, String result, String errMsg) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", success);
        params.put("type", result);
        params.put("source", errMsg);
        Analytics.record("WORKOUT_COURSE_DATA_LOAD_STEP_RESULT", params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(CommonEvent event) {
        // Events can arrive after the fragment is detached or while its activity is finishing;
        // both cases are ignored.
        if (isAdded() && !getActivity().isFinishing()) {
            Log.d(TAG, "onReceiveEvent() called with: event = [" + event + "]");

            // Record updates and the end of the custom guide reload through the presenter with
            // false as its first argument.
            if (event == CommonEvent.exerciseRecordUpdated ||
                    event == CommonEvent.USER_CUSTOM_GUIDE_FINISH) {
                loadLocalData(false);
            }

            if (event == CommonEvent.workoutFragmentResume) {
                if (recorder != null) {
                    recorder.reportCompletedItems();
                }
            }

            if (event == CommonEvent.stepCalChanged) {
                habitHeaderView.onStepChange();
                adapter.refreshStepData();
            }
        }
    }

    /**
     * Pull-to-refresh is enabled only by hideLoading; the loading and error states disable it,
     * leaving the retry button as the way out of the error state.
     */
    private void showLoading() {
        loadingView.showLoading();
        refreshLayout.setEnabled(false);
    }

    private void hideLoading() {
        loadingView.hide();
        refreshLayout.setEnabled(true);
    }

    private void showError() {
        loadingView.showError();
        refreshLayout.setEnabled(false);
    }

    /**
     * Shared by both callback types and by every FitRequestCallback instance: set by a step
     * response, then read and cleared by the next non-final successful response.
     */
    private boolean hasFitResponse = false;

    @Override
    public void onStepUpdated(int stepId, float stepCount, float calConsumed, String rawData, int caloriesBonus, int caloriesAdjusted) {
        // The float count is truncated by the cast, so 1234.9 steps is stored as 1234.
        StepModel.getInstance().updateStepCount((int) stepCount, stepId);
    }

    @Override
    public void onGoalUpdated(int stepId, float stepCount, float calConsumed, String rawData, StepGoal oldGoal, StepGoal newGoal) {
    }

    /**
     * One instance per request, carrying the page tag used in logging and whether this request
     * logs the page result.
     */
    private class FitRequestCallback implements ResponseCallback<ExerciseResult> {
        private String pageSource;
        private boolean reportUsage;
        /**
         * Set when a successful, non-empty step response has already logged the page result, so
         * onFitResponse does not log it a second time.
         */
        private boolean stepResultSent;

        public FitRequestCallback(String pageSource, boolean reportUsage) {
            this.pageSource = pageSource;
            this.reportUsage = reportUsage;
        }

        @Override
        public void onFitRequestStart() {
            bbase.logv(TAG, "onTriggerNetTask: ");

            // The spinner is shown only when the main cache is not valid; with a valid cache the
            // current list stays visible during the request.
            if (!FitManager.getCacheManager().isCacheValid("main")) {
                showLoading();
            }
            UsageLogger.logRequestStart(pageSource);
        }

        @Override
        public void onFitStepResponse(FitResponse<ExerciseResult> response) {
            if (isActive()) {
                bbase.logv(TAG, "onFitStepResponse: ");

                hideLoading();
                // Forces a presenter load as soon as step data arrives and marks hasFitResponse,
                // so the next non-final success loads without forcing.
                requestData(true);
                hasFitResponse = true;

                if (response.isSuccess() && response.getData() != null && !response.getData().isEmpty()) {
                    if (reportUsage) {
                        UsageLogger.logPageResult(pageName, true, true);
                        stepResultSent = true;
                    }
                }
            }
        }

        @Override
        public void onFitResponse(FitResponse<ExerciseResult> response) {
            if (isActive()) {
                bbase.logv(TAG, "onFitResponse: single, success ? " + response.isSuccess());

                if (response.isSuccess()) {
                    hideLoading();
                    // Final responses trigger no load here. Example: after a step response, a
                    // non-final success calls loadData(true, false) and clears the flag; without
                    // one before it, the call is loadData(true, true).
                    if (!response.isFinal()) {
                        if (hasFitResponse) {
                            requestData(false);
                            hasFitResponse = false;
                        } else {
                            requestData(true);
                        }
                    }
                } else {
                    // On failure the error view appears only if nothing is listed yet; existing
                    // content stays visible with the loading view hidden.
                    if (adapter.isEmpty()) {
                        showError();
                    } else {
                        hideLoading();
                    }
                    Analytics.record("WORKOUT_COURSE_DATA_LOAD_FINAL_RESULT", !adapter.isEmpty());
                }

                // The pull spinner stops for success and failure alike.
                hideRefreshing();

                String result = response.getSource().name();
                reportStepResult(response.isSuccess(), result, pageSource);

                // The page result is logged at most once per request, only for the home_init
                // callback, and not when the step response already logged it.
                if (reportUsage && !stepResultSent) {
                    UsageLogger.logPageResult(pageName, response.isSuccess(), response.isFromCache());
                }

                if (!response.isFromCache()) {
                    UsageLogger.logResult(pageSource, response.isSuccess());
                }

                // The toast is shown only for failures that did not come from the cache.
                if (!response.isSuccess() && !response.isFromCache()) {
                    showNetworkErrorToast();
                }
            }
        }
    }
}
