/*
 * Shows the exercise list of one course, loaded asynchronously through CourseDetailLoader, and
 * launches the workout player from its download button. onCreate reads the extras written by
 * getStartIntent2 and startCourse, builds the views, starts the load and registers with EventBus.
 * onCourseLoaded picks the exercise, then fills the title, list, banner ad and button. A workout
 * starts only while startRequested and startEnabled are both true. Leaving goes to MainActivity or
 * simply finishes, depending on the BACK_TO_MAINACTIVITY extra, and an exerciseDone event leaves
 * as well.
 */
package daltedex.sevenmins.sport.course.singleCourse;

import abs.workout.fitness.tabata.hiit.stomach.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitExerciseExt;
import com.daltedex.fit.course.bean.CourseDetail;

import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.activity.BaseActivity;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.adapter.ExerciseAdapter;
import daltedex.sevenmins.sport.bbase.UsageParams;
import daltedex.sevenmins.sport.common.CommonConstants;
import daltedex.sevenmins.sport.course.CourseDetailCallback;
import daltedex.sevenmins.sport.course.CourseDetailLoader;
import daltedex.sevenmins.sport.event.CommonEvent;
import daltedex.sevenmins.sport.exercise.WorkoutPlayActivity;
import daltedex.sevenmins.sport.material.FnMaterial;
import daltedex.sevenmins.sport.material.MaterialAdFactory;
import daltedex.sevenmins.sport.material.ad.InterstitialAd;
import daltedex.sevenmins.sport.material.listener.MaterialAdListener;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.domain.logic.ActivityHelper;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;
import daltedex.sevenmins.sport.refactoring.presentation.ui.view.CourseResDownloadButton;
import daltedex.sevenmins.sport.stats.CourseStatsReporter;
import daltedex.sevenmins.sport.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class SingleCourseActivity extends BaseActivity implements CourseDetailCallback<CourseDetail> {

    /**
     * The extra keys must match the ones read in onCreate. subcourse_index is written only for a
     * non-negative index, so an absent value is read back as -1.
     */
    public static Intent getStartIntent2(Context context, String programId, int programIndex, @HiUsageHelper.UsageSourceDef String fromSource, int courseType) {
        Log.d(TAG, String.format("getStartIntent(), context = [%s], programId = [%s]", context, programId));
        Intent intent = new Intent(context, SingleCourseActivity.class);
        intent.putExtra("course_id", programId);
        intent.putExtra("FROM", fromSource);
        intent.putExtra("course_type", courseType);
        if (programIndex >= 0) {
            intent.putExtra("subcourse_index", programIndex);
        }
        return intent;
    }


    public static void start(Context context, String programId, int programIndex, @HiUsageHelper.UsageSourceDef String fromSource, int courseType) {
        startCourse(context, programId, programIndex, false, 0, fromSource, courseType);
    }

    /**
     * A null context or an empty id returns without starting anything. toastFlags are added as
     * intent flags only when non-zero. ENABLE_START_BTN is never written here, so onCreate's
     * default of true applies.
     */
    public static void startCourse(Context context, String programId, int programIndex,
                                   boolean backToMain, int toastFlags, @HiUsageHelper.UsageSourceDef String fromSource, int courseType) {
        if (context == null || TextUtils.isEmpty(programId)) {
            return;
        }
        Intent intent = getStartIntent2(context, programId, programIndex, fromSource, courseType);
        intent.putExtra("BACK_TO_MAINACTIVITY", backToMain);
        if (toastFlags != 0) {
            intent.addFlags(toastFlags);
        }
        ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeBasic().toBundle());
    }

    private boolean backToMain = false;
    private int subcourseIndex;
    private CourseDetailLoader coursePresenter;
    private String fromSource;
    private boolean startEnabled;
    private ImageView challengeBack;
    private boolean isChallenge = false;
    private RecyclerView exerciseList;
    private TextView stageTitle;
    public boolean resumeHandled;
    private FrameLayout adContainer;
    private InterstitialAd adMaterial;
    private FitExerciseExt exercise;
    private LoadingView loadingView;
    private CourseResDownloadButton downloadButton;
    private String courseId;
    private int courseType;
    private final static String TAG = SingleCourseActivity.class.getSimpleName();
    private boolean pendingStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate, so the preview keeps the screen on and
        // can show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        // The registration is undone in onDestroy and is what delivers onExerciseRecordUpdated.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        pendingStart = false;
        Intent intent = getIntent();
        if (intent != null) {
            backToMain = (intent.getBooleanExtra("BACK_TO_MAINACTIVITY", false));
            fromSource = intent.getStringExtra("FROM");
            // startEnabled must be read before initViews, because it decides whether the download
            // button is visible.
            startEnabled = intent.getBooleanExtra("ENABLE_START_BTN", true);
            subcourseIndex = intent.getIntExtra("subcourse_index", -1);
            final String programId = intent.getStringExtra("course_id");
            courseId = programId;
            courseType = intent.getIntExtra("course_type", 0);
            // Views are built before the load starts, so loadingView exists when showLoading and
            // the loader callbacks use it.
            initViews();
            ActivityHelper.attach(this);
            coursePresenter = new CourseDetailLoader(this);
            CourseStatsReporter.reportLoadStart(fromSource, courseId, getCourseType(), "auto");
            coursePresenter.load(programId);
            loadingView.showLoading();
            // A retry records a click, reports a load start tagged manual instead of auto, and
            // reloads the same id.
            loadingView.setRetryClickLis(v -> {
                Map<String, Object> param = new HashMap<>();
                param.put("course_type", getCourseType());
                Analytics.record("course_detail_retry_click", param);
                CourseStatsReporter.reportLoadStart(fromSource, courseId, getCourseType(), "manual");
                coursePresenter.reload(programId);
            });

            // The preview usage record carries a course with only its id and type set.
            FitCourse course = new FitCourse();
            course.setCourseId(courseId);
            course.setCourseType(getCourseType());
            HiUsageHelper.preview(course, fromSource);
        } else {
            // Without an intent there is nothing to load, so the activity closes.
            finish();
        }
    }

    @Override
    public void onCourseLoaded(CourseDetail data) {
        // An unusable exercise goes through onCourseLoadFailed, so it is reported as a failed load and
        // shows the error view. Success is reported only after the exercise passes.
        if (!selectExercise(data)) {
            onCourseLoadFailed();
            return;
        }
        CourseStatsReporter.reportLoadResult(fromSource, courseId, getCourseType(), true, coursePresenter.getLoadInfo());
        loadingView.showContent();
        bindCourseView();
    }

    private void bindCourseView() {
        // Course type 1 counts as a challenge. Its title is built from the stage and day of the
        // sub-course index, while other courses show the exercise name.
        isChallenge = exercise.getCourseType() == 1;
        if (isChallenge) {
            stageTitle.setText(formatStageDay(exercise.getSubCourseIndex()));
        } else {
            stageTitle.setText(exercise.getName());
        }

        ExerciseAdapter adapter = new ExerciseAdapter(this, exercise, startEnabled, exercise.getChallengeIndex(), fromSource);
        LinearLayout lineView = new LinearLayout(this);
        // The footer is an empty 30-pixel row that leaves space below the last list item.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30);
        lineView.setLayoutParams(params);
        adapter.addFooterView(lineView);
        exerciseList.setAdapter(adapter);

        initAd();

        Map<String, Object> param = new HashMap<>();
        param.put("programId", courseId);
        param.put("isChallenge", isChallenge);
        bbase.usage().record("Workout_Preview_Activity_Create_PV", param);
        // The download button is wired only when starting is allowed. Its download resumes right
        // away only for a course that is not multi-course.
        if (startEnabled) {
            this.downloadButton.setExercise(exercise, true);
            if (!exercise.isMultiCourse()) {
                this.downloadButton.resumeDownload();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 108 lets the download button resume.
        if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
            downloadButton.resumeIfNeeded();
        }
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        stageTitle = (TextView) findViewById(daltedex.sevenmins.sport.R.id.stage_title);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        exerciseList = (RecyclerView) findViewById(daltedex.sevenmins.sport.R.id.exercise_recyclerview);
        exerciseList.setLayoutManager(new LinearLayoutManager(this));
        adContainer = (FrameLayout) findViewById(daltedex.sevenmins.sport.R.id.ad_container);

        challengeBack = (ImageView) findViewById(daltedex.sevenmins.sport.R.id.challenge_back);
        challengeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = buildUsageParams();
                params.put("record", courseId);
                Analytics.record("Challenge_Back_Click", params);
                // This check keeps a fast second tap from running exitCourse on an activity that
                // is already finishing.
                if (!SingleCourseActivity.this.getActivity().isFinishing()) {
                    exitCourse();
                }
            }
        });
        downloadButton = (CourseResDownloadButton) findViewById(daltedex.sevenmins.sport.R.id.btn_download_course);
        downloadButton.setVisibility(startEnabled ? View.VISIBLE : View.GONE);
        downloadButton.setLayoutProvider(new CourseResDownloadButton.DefaultLayoutProvider() {
            @Override
            public int getLayoutRes() {
                return daltedex.sevenmins.sport.R.layout.abs_view_res_download_rect;
            }
        });
        downloadButton.setInnerListener(new CourseResDownloadButton.DownloadActionListener() {
            @Override
            public boolean confirmClick(FitExerciseExt exercise, boolean isWifiDownload) {
                // Every click is confirmed, so the button never holds back a download.
                return true;
            }

            @Override
            public void onStartDownload(FitExerciseExt exercise) {
                // The request flag is raised before startWorkout, which returns without launching
                // unless it is set.
                startRequested = true;
                startWorkout(true);
            }

            @Override
            public void onCancelDownload(FitExerciseExt exercise) {

            }
        });
    }

    private boolean selectExercise(CourseDetail courseDetail) {
        // A multi-course course uses the index from the intent, which is -1 when the extra was
        // absent; any other course always uses its first exercise.
        if (courseDetail.getCourse().isMultiCourse()) {
            exercise = courseDetail.getExerciseAt(subcourseIndex);
        } else {
            exercise = courseDetail.getExerciseAt(0);
        }
        // A null or invalid exercise makes the load count as failed.
        if (exercise == null || !exercise.isValid()) {
            return false;
        }
        return true;
    }

    /**
     * Set only by onStartDownload and cleared after a launch and in onPause, so a request never
     * survives leaving the screen.
     */
    private boolean startRequested = false;

    private void startWorkout(boolean showAD) {
        if (exercise != null) {
            // Both the request and the start permission are needed, so a button that was hidden
            // cannot start a workout.
            if (!startRequested || !startEnabled) {
                return;
            }
            if (isChallenge) {
                bbase.usage().record("Challenge_Go_Click", courseId);
            } else {
                bbase.usage().record("Program_Go_Click", UsageParams.getProgramUsage());
            }
            // The start time is saved to preferences before the player opens.
            SharePreUtils.getInstance().putLong("PROGRAM_START_TIME", System.currentTimeMillis());
            Intent intent = WorkoutPlayActivity.createIntent(this, exercise, exercise.getChallengeIndex(), fromSource);
            // After the player is launched, this activity is added to ActivityStackManager; finish
            // removes it again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ActivityStackManager.getInstance().add(this);
            // Clearing the flag means a repeated call needs a new download callback before it can
            // launch again.
            startRequested = false;
        }
    }


    @Override
    protected int getLayoutId() {
        return daltedex.sevenmins.sport.R.layout.activity_single_course;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.MAIN_PAGE;
    }

    @Override
    public void finish() {
        // Removing the activity after super.finish keeps ActivityStackManager in step on every way
        // out, including goToMain and exitCourse.
        super.finish();
        ActivityStackManager.getInstance().remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        startRequested = false;
    }

    private void initAd() {
        // The container stays hidden until an ad loads; nothing is created when the banner slot is
        // closed.
        controlAdView2(false, "init view");
        FnMaterial materialId = FnMaterial.SEVEN_ALL_BANNER;
        if (materialId.isOpen()) {
            adMaterial = MaterialAdFactory.create(materialId.getMaterialId(), adContainer);
            adMaterial.setAdListener(new MaterialAdListener() {
                @Override
                public void onAdSuccess(int materialId) {
                    controlAdView2(true, "success");
                }

                @Override
                public void onAdFailed(int materialId) {
                    controlAdView2(false, "failed");
                }
            });
            adMaterial.load();
        }
    }

    private void controlAdView2(boolean visible, String msg) {
        if (adContainer != null) {
            boolean isVip = !SMSettings.getInstance().shouldShowAds();
            // The banner shows only when an ad loaded and the settings allow ads. Otherwise it is
            // hidden, even after a successful load.
            adContainer.setVisibility(isVip || !visible ? View.GONE : View.VISIBLE);
        }
        Log.d(TAG, String.format("controlAdView(), visible = [%s], msg = [%s]", visible, msg));
    }

    private void releaseAd() {
        if (adMaterial != null) {
            adMaterial.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets resumeHandled; a pending start then runs once, and only after an
        // exercise has been chosen.
        resumeHandled = false;
        if (pendingStart) {
            pendingStart = false;
            if (exercise != null) {
                startWorkout(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops exerciseDone events from reaching a destroyed activity. The ad, the
        // material session, the download button and the loader are released after it.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        releaseAd();
        bbase.hades().finish(CommonConstants.MATERIAL_ID);
        if (downloadButton != null) {
            downloadButton.release();
        }
        if (coursePresenter != null) {
            coursePresenter.release();
        }
    }

    private void goToMain() {
        Intent mainIntent = MainActivity.createIntent(this, -1, false);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity on the task instead of
        // stacking a new one, and this screen then finishes.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Map<String, Object> params = buildUsageParams();
        params.put("record", courseId);
        // A system back press is logged under its own event name before taking the same exit path
        // as the on-screen back button.
        Analytics.record("single_course_back_click", params);
        exitCourse();
    }

    private void exitCourse() {
        if (backToMain) {
            goToMain();
        } else {
            finish();
        }
    }

    private String formatStageDay(int subIndex) {
        String string = getResources().getString(daltedex.sevenmins.sport.R.string.stage_and_day);
        // The sub-course index is 0-based, with seven days to a stage. For example, index 9 gives
        // stage 9 / 7 + 1 = 2 and day 9 % 7 + 1 = 3.
        return String.format(string, "" + (subIndex / 7 + 1), "" + (subIndex % 7 + 1));
    }

    @Override
    public void onCourseLoadFailed() {
        // Reached both from the loader and from onCourseLoaded when the chosen exercise is
        // unusable; both cases report a failed load and show the error view.
        CourseStatsReporter.reportLoadResult(fromSource, courseId, getCourseType(), false, coursePresenter.getLoadInfo());
        loadingView.showError();
    }

    private int getCourseType() {
        return courseType;
    }

    private Map<String, Object> buildUsageParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("course_id", courseId);
        params.put("course_type", getCourseType());
        return params;
    }

    /**
     * The event is delivered on the main thread, and only exerciseDone closes the screen, through
     * the same back-to-main choice as the back button.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onExerciseRecordUpdated(CommonEvent event) {
        if (CommonEvent.exerciseDone.equals(event)) {
            exitCourse();
        }
    }
}
