/*
 * Plays a single online course video. onCreate reads the course id and source from arguments,
 * builds a minimal course object that every analytics event is recorded against, and creates the
 * presenter and the detail loader. onViewCreated sets up the header, the mobile-data prompt and
 * the player, then starts the load; onCourseLoaded validates the first exercise, takes its first
 * action's video URL and binds the UI, after which loadVideo either plays at once or shows the
 * prompt. When playback completes, the presenter saves a record and onRecordSaved opens the
 * completion screen and closes this one, while quitting through the dialog skips saving. The flags
 * workoutFinished, detailLoaded and loadingReported gate playback, back handling and the report
 * sent on destroy.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitExerciseExt;
import com.daltedex.fit.course.bean.CourseDetail;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.SMSettings;
import daltedex.sevenmins.sport.course.CourseDetailCallback;
import daltedex.sevenmins.sport.course.CourseDetailLoader;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.event.CommonEvent;
import daltedex.sevenmins.sport.exercise.WorkoutCompleteActivity;
import daltedex.sevenmins.sport.fragment.BaseFragment;
import daltedex.sevenmins.sport.stats.CourseStatsReporter;
import daltedex.sevenmins.sport.network.NetworkType;
import daltedex.sevenmins.sport.notification.NotificationReceiver;
import daltedex.sevenmins.sport.player.ExoPlayerController;
import daltedex.sevenmins.sport.player.ExoVideoWidget;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.domain.repository.ChallengeRepository;
import daltedex.sevenmins.sport.refactoring.domain.logic.usage.CourseUsageBuilder;
import daltedex.sevenmins.sport.refactoring.presentation.ui.ActivityStackManager;
import daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.contract.OnlineCourseContract;
import daltedex.sevenmins.sport.refactoring.presentation.ui.fragment.contract.presenter.OnlineCoursePresenterImpl;
import daltedex.sevenmins.sport.refactoring.presentation.ui.widget.MobileNetworkWidget;
import daltedex.sevenmins.sport.ui.QuitWorkoutDialog;
import daltedex.sevenmins.sport.utils.NetworkUtils;
import daltedex.sevenmins.sport.utils.ErrorReporter;
import daltedex.sevenmins.sport.utils.ScreenUtils;
import daltedex.sevenmins.sport.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Course detail results come back from its own CourseDetailLoader through onCourseLoaded and
 * onCourseLoadFailed.
 */
public class CourseOnlineFragment extends BaseFragment implements CourseDetailCallback<CourseDetail> {
    private static final String TAG = CourseOnlineFragment.class.getSimpleName();

    private ImageView closeButton;
    private TextView courseNameText;
    private TextView courseDescText;
    private TextView kcalText;
    private TextView minutesText;
    private TextView difficultyText;
    private OnlineCourseContract.OnlineCoursePresenter presenter;
    private FitExerciseExt exercise;
    @HiUsageHelper.UsageSourceDef
    private String from;
    private ExoPlayerController player;
    private String courseId;
    private FitCourseAction currentAction;
    private String videoUrl;
    private FitCourse course;
    /**
     * True when onPause stopped a running video; cleared on every resume.
     */
    private boolean paused;
    /**
     * Set when playback ends or the user quits; while true, startPlay does nothing and onPause
     * leaves the player alone.
     */
    private boolean workoutFinished;
    private CourseDetailLoader courseDetailLoader;
    private LoadingView loadingView;
    private boolean detailLoaded = false;
    private MobileNetworkWidget mobileNetworkWidget;
    /**
     * Becomes true the first time startPlay runs for an unfinished workout; the loading-count
     * event on destroy is sent only when it is true.
     */
    private boolean loadingReported = false;
    /**
     * Incremented on every player loading start, so buffering stalls during playback are counted
     * as well as the first load.
     */
    private int loadingCount;
    private QuitWorkoutDialog quitDialog;

    public static CourseOnlineFragment newInstance(String courseId, @HiUsageHelper.UsageSourceDef String from) {
        CourseOnlineFragment fragment = new CourseOnlineFragment();
        Bundle bundle = new Bundle();
        // Both values are Strings, so storing them as serializables and reading them back with
        // getString in onCreate works.
        bundle.putSerializable("course_id", courseId);
        bundle.putSerializable("FROM", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            courseId = arguments.getString("course_id");
            from = arguments.getString("FROM");
        }
        // The course carries only the id and type 3, the same value getCourseType returns;
        // trackEvent builds every record from it, including events sent before the detail loads.
        course = new FitCourse();
        course.setCourseId(courseId);
        course.setCourseType(3);
        // No check on savedInstanceState, so a page view is recorded on every creation, recreation
        // included.
        new CourseUsageBuilder.UsageBuilder(course).withCourseInfo().withUserInfo().build().record("Play_Activity_PV");
        presenter = new OnlineCoursePresenterImpl();
        presenter.setListener(onlineCourseListener);
        // The loader answers through this fragment's CourseDetailCallback methods.
        courseDetailLoader = new CourseDetailLoader(this);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_online, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTopViews(view);
        initPlayer(view);
        // The trigger is auto here; the retry button reports the same start event with manual.
        CourseStatsReporter.reportLoadStart(from, courseId, getCourseType(), "auto");
        courseDetailLoader.load(courseId);
        // The loading view stays in loading state until a callback switches it to content or
        // error.
        loadingView.showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a running, unfinished video and remembers it did; onResume does not restart
        // playback.
        if (!isWorkoutFinished() && player != null && player.isPlaying()) {
            player.setPlaying(false);
            paused = true;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.destroy();
        }
        if (courseDetailLoader != null) {
            courseDetailLoader.release();
        }
        releasePlayer();
        dismissQuitDialog();

        // The loading count is reported only when a course was loaded and playback was started at
        // least once.
        if (exercise != null && loadingReported) {
            Map<String, Object> params = new HashMap<>();
            params.put("loading_count", loadingCount);
            trackEvent("ol_course_loading_count", params);
        }
    }

    public void onBackPressed() {
        trackEvent("online_course_back_click");
        // Before the detail loads there is no workout to abandon, so back just finishes;
        // afterwards the quit dialog asks first.
        if (detailLoaded && exercise != null) {
            showQuitDialog();
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private void initTopViews(View view) {
        View topContainer = view.findViewById(R.id.fl_top_container);
        ViewGroup.LayoutParams lp = topContainer.getLayoutParams();
        // Top area height is 32/45 of the screen width; e.g. 1080 px gives (int)(1080 * 0.7111) =
        // 768 px.
        lp.height = (int) (ScreenUtils.getScreenWidth(getActivity()) * (32 / 45f));
        topContainer.setLayoutParams(lp);

        closeButton = view.findViewById(R.id.iv_back);
        courseNameText = view.findViewById(R.id.tv_course_name);
        courseDescText = view.findViewById(R.id.tv_course_desc);
        minutesText = view.findViewById(R.id.tv_minutes);
        difficultyText = view.findViewById(R.id.tv_difficulty);
        kcalText = view.findViewById(R.id.tv_kcal);
        closeButton.setOnClickListener(v -> onBackPressed());

        ViewStub mobileNetworkViewStub = view.findViewById(R.id.viewStub_mobile_network);
        mobileNetworkWidget = new MobileNetworkWidget();
        mobileNetworkWidget.bindViewStub(mobileNetworkViewStub);
        mobileNetworkWidget.setListener(new MobileNetworkWidget.MobileNetworkListener() {
            @Override
            public void onPlayClick() {
                trackEvent("online_course_mobile_network_view_play_click");
                // With nothing prepared and no network at all, playing cannot start, so a toast
                // appears and the prompt stays; otherwise the prompt hides and playback starts.
                if (!isPlayerReady() && !NetworkUtils.isNetworkAvailable(getActivity())) {
                    showToast(R.string.network_error_try_later);
                } else {
                    mobileNetworkWidget.hide();
                    startPlay();
                }
            }
        });

        loadingView = view.findViewById(abs.workout.fitness.tabata.hiit.stomach.R.id.loadingView);
        loadingView.setRetryClickLis(view1 -> {
            Map<String, Object> params = new HashMap<>();
            params.put("course_type", getCourseType());
            Analytics.logEvent("course_detail_retry_click", params);
            CourseStatsReporter.reportLoadStart(from, courseId, getCourseType(), "manual");
            // The reload answers through the same callbacks, so a success here binds the UI and
            // starts playback like the first load.
            courseDetailLoader.reload(courseId);
        });

    }

    private void bindCourseInfo() {
        courseNameText.setText(exercise.getName());
        courseDescText.setText(exercise.getDescription());
        setPropertyText(kcalText, exercise.getCourseWrapper().getKcal(), getString(R.string.kcal));
        // Integer division truncates, e.g. a duration of 450 shows as 7.
        setPropertyText(minutesText, exercise.getCourseWrapper().getDuration() / 60, getString(R.string.exercise_minutes));
        String difficulty = getString(R.string.hi_Lev) + " " + exercise.getDifficulty();
        difficultyText.setText(difficulty);

        mobileNetworkWidget.setCoverUrl(exercise.getCoverUrl());
        // currentAction must be set before this runs; onCourseLoaded does that first.
        mobileNetworkWidget.setVideoSize(currentAction.getVideoSize());

        loadVideo();
    }

    /**
     * The number part, e.g. "120" of "120 kcal", gets the value color, 17 dp size and bold; the
     * spans run from 0 to the number's length, so the unit keeps the view's own style.
     */
    private void setPropertyText(TextView textView, int number, String unit) {
        String value = number + "";
        String fullText = number + " " + unit;
        SpannableString spannableString = new SpannableString(fullText);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.hi_online_property_value)), 0, value.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(17, true), 0, value.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, value.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    private void initPlayer(View view) {
        View playViewContainer = view.findViewById(R.id.root_online_play_view);
        player = new ExoPlayerController(view.getContext(), playViewContainer);
        player.setPlayerListener(playerEventListener);
        player.setClickListener(playerClickListener);
        // Resize mode 4 is passed straight to the player controller.
        player.setResizeMode(4);
    }

    private void startPlay() {
        // Marks loadingReported so the destroy report counts this session, then starts playback
        // unless the workout already ended.
        if (!isWorkoutFinished()) {
            loadingReported = true;
            player.setPlaying(true);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
        // Nulling the reference lets onPause and later releases skip a released player, so
        // releasing twice is harmless.
        player = null;
    }

    private void onWorkoutComplete() {
        dismissQuitDialog();
        // If the workout-ready setting is on, the record-updated event is posted on the EventBus
        // and the activity finishes; otherwise the main page is opened first, then the activity
        // finishes.
        if (SMSettings.getInstance().isWorkoutReady()) {
            EventBus.getDefault().post(CommonEvent.exerciseRecordUpdated);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ActivityStackManager.getInstance().startMainPage(getActivity());
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        workoutFinished = false;
    }

    private void onPlayEnd() {
        // Marked finished first so an onPause during saving leaves the player alone; the saved
        // record arrives in onRecordSaved.
        workoutFinished = true;
        presenter.completeExercise(exercise, true);
    }

    private void quitWorkout() {
        // Unlike onPlayEnd, quitting saves no record and goes straight to the exit path.
        workoutFinished = true;
        releasePlayer();
        onWorkoutComplete();
    }

    private boolean isQuitDialogShowing() {
        return quitDialog != null && quitDialog.isShowing();
    }

    private boolean isWorkoutFinished() {
        return workoutFinished;
    }

    private void dismissQuitDialog() {
        if (quitDialog != null) {
            quitDialog.cancel();
            quitDialog = null;
        }
    }

    private void showQuitDialog() {
        // Prevents stacking a second dialog when back is pressed while one is visible.
        if (!isQuitDialogShowing()) {
            trackEvent("workout_quit_dialog_v2_show");
            quitDialog = new QuitWorkoutDialog(getContext(), "DIALOG_TYPE_PLAY");
            quitDialog.setOnQuitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent("workout_quit_dialog_v2_quit_click");
                    dismissQuitDialog();
                    quitWorkout();
                }
            });

            quitDialog.setOnSnoozeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent("workout_quit_dialog_v2_snooze_click");
                    dismissQuitDialog();
                    // A failure to schedule the snooze is printed and ignored, so the quit still
                    // goes ahead.
                    try {
                        NotificationReceiver.scheduleSnooze(bbase.app(), exercise.getCourseId(), exercise.getName(), "snooze_course_out");
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    quitWorkout();
                }
            });

            quitDialog.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent("workout_quit_dialog_v2_close_click");
                    // Only dismisses; the field keeps the dialog, so isQuitDialogShowing relies on
                    // isShowing to allow a new one.
                    quitDialog.dismiss();
                }
            });


            quitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Logs a back press once, on an uncanceled key-up; returning false leaves the
                    // key to the dialog's default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        trackEvent("workout_quit_dialog_v2_close_click");
                    }
                    return false;
                }
            });

            quitDialog.show();
        }
    }

    private OnlineCourseContract.OnlineCourseListener onlineCourseListener = new OnlineCourseContract.OnlineCourseListener() {
        @Override
        public void onRecordSaved(ExerciseRecord record) {
            // Runs only while isAlive() is true; the player is released before the completion
            // screen opens, then the normal exit path finishes this activity.
            if (isAlive()) {
                ErrorReporter.stop();
                ErrorReporter.reset();
                releasePlayer();
                WorkoutCompleteActivity.start(getActivity(), exercise, record, from);
                onWorkoutComplete();
            }
        }

        @Override
        public Context getContext() {
            return getActivity();
        }

        @Override
        public void onNetworkChanged(NetworkType lastNetType, NetworkType type) {
            // Moving from Wi-Fi to mobile data while playing pauses the video and shows the prompt
            // unless it is already up; losing a mobile connection entirely only hides the prompt.
            if (lastNetType == NetworkType.NETWORK_WIFI && NetworkUtils.isMobileType(type)) {
                if (player.isPlaying() && !isMobileNetworkViewShowing()) {
                    showMobileNetworkView();
                    player.setPlaying(false);
                }
            } else if (NetworkUtils.isMobileType(lastNetType) && type == NetworkType.NETWORK_NO) {
                mobileNetworkWidget.hide();
            }
        }
    };

    private void trackEvent(String event) {
        trackEvent(event, null);
    }

    private void trackEvent(String event, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Every event carries the current video URL, which stays null until the detail has loaded;
        // a caller's map gets this key added in place.
        params.put("video_url", videoUrl);
        new CourseUsageBuilder.UsageBuilder(course).withCourseInfo().withUserInfo().withParams(params).build().record(event);
    }

    private void loadVideo() {
        player.setVideoUrl(videoUrl);
        // The prompt appears only when the player has nothing prepared and the device is on mobile
        // data; on Wi-Fi, or with a prepared player, playback starts at once.
        if (!isPlayerReady() && NetworkUtils.isMobileConnected(getActivity())) {
            showMobileNetworkView();
        } else {
            mobileNetworkWidget.hide();
            startPlay();
        }
    }

    private void showMobileNetworkView() {
        trackEvent("online_course_mobile_network_view_show");
        mobileNetworkWidget.show();
    }

    private boolean isPlayerReady() {
        return player.isPrepared();
    }

    private ExoVideoWidget.PlayerListener playerEventListener = new ExoVideoWidget.PlayerListener() {
        // Start time of the current loading period, 0 when none is open.
        private long startTime;

        @Override
        public void onLoadingStart(@NotNull String videoUrl) {
            trackEvent("ol_course_loading_start");
            startTime = System.currentTimeMillis();
            loadingCount++;
        }

        @Override
        public void onLoadingEnd(@NotNull String videoUrl) {
            long cost = 0;
            long time = System.currentTimeMillis();
            // Without a matching start the cost is reported as 0 instead of the raw clock value;
            // resetting to 0 afterwards keeps each period separate.
            if (startTime != 0) {
                cost = time - startTime;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("duration", cost);
            trackEvent("ol_course_loading_end", params);
            startTime = 0;

        }

        @Override
        public void onPlayStateChanged(@NotNull String videoUrl, boolean isFirstLoad) {
            if (isFirstLoad) {
                trackEvent("ol_course_play_start");
            }
        }

        @Override
        public void onPlayError(@NotNull String videoUrl, @org.jetbrains.annotations.Nullable ExoPlaybackException ex) {
            Map<String, Object> params = new HashMap<>();
            // A missing exception is reported as type -1.
            params.put("type", ex == null ? -1 : ex.type);
            trackEvent("ol_course_play_error", params);
        }

        @Override
        public void onPlayCompleted(@NotNull String videoUrl) {
            trackEvent("ol_course_play_end");
            onPlayEnd();
        }
    };

    private ExoVideoWidget.ClickListener playerClickListener = new ExoVideoWidget.ClickListener() {
        @Override
        public void onClick(@NotNull ExoVideoWidget.EnumClick clickType, @NotNull View view, int viewStatus) {
            if (clickType == ExoVideoWidget.EnumClick.VIDEO) {
                Map<String, Object> params = new HashMap<>();
                // Reports whether the control panel status equals the widget's show status.
                params.put("show", viewStatus == ExoVideoWidget.Companion.getStatusShow());
                trackEvent("ol_course_control_panel_click", params);
            } else if (clickType == ExoVideoWidget.EnumClick.BTN_RETRY) {
                trackEvent("ol_course_retry_click");
            } else if (clickType == ExoVideoWidget.EnumClick.BTN_PLAY) {
                trackEvent("ol_course_play_click");
            } else if (clickType == ExoVideoWidget.EnumClick.BTN_PAUSE) {
                trackEvent("ol_course_pause_click");
            } else if (clickType == ExoVideoWidget.EnumClick.BTN_VOLUME) {
                Map<String, Object> params = new HashMap<>();
                params.put("open", viewStatus == ExoVideoWidget.Companion.getStatusVolumeOpen());
                trackEvent("ol_course_volume_click", params);
            }
        }
    };

    /* CourseDetailCallback start ***************************************************************/
    @Override
    public void onCourseLoaded(CourseDetail courseDetail) {
        // checkCourseValid also stores the first exercise in the exercise field, so it has to run
        // before exercise is read below.
        if (checkCourseValid(courseDetail)) {
            detailLoaded = true;
            CourseStatsReporter.reportLoadResult(from, courseId, getCourseType(), true, courseDetailLoader.getLoadInfo());
            loadingView.showContent();
            // Only the first action of the exercise is played.
            currentAction = exercise.getActionAt(0);
            videoUrl = currentAction.getVideoUrl();
            // The last play time is updated with the current clock as soon as the detail loads,
            // before playback begins.
            ChallengeRepository.getInstance().updateLastPlayTime(exercise.getCourseId(), exercise.getCourseType(), System.currentTimeMillis());
            bindCourseInfo();
        } else {
            onCourseLoadFailed();
        }
    }

    @Override
    public void onCourseLoadFailed() {
        CourseStatsReporter.reportLoadResult(from, courseId, getCourseType(), false, courseDetailLoader.getLoadInfo());
        // The error view's retry button, set in initTopViews, reloads the course.
        loadingView.showError();
    }

    private boolean checkCourseValid(CourseDetail courseDetail) {
        // The exercise field is assigned whatever the outcome; the course counts as valid only if
        // it is non-null, passes isValid, has at least one action, and its first action has video
        // type 1.
        exercise = courseDetail.getExerciseAt(0);
        return exercise != null && exercise.isValid()
                && exercise.getActionCount() > 0
                && exercise.getActionAt(0).getVideoType() == 1;
    }

    /* CourseDetailCallback end ***************************************************************/

    /* Handle mobile networks started */
    private boolean shouldShowMobileNetwork() {
        return isPlayerReady() || NetworkUtils.isWifiConnected(getActivity()) || isMobileNetworkViewShowing();
    }

    private boolean isMobileNetworkViewShowing() {
        return mobileNetworkWidget.isShowing();
    }
    /* Handle mobile networks end */

    private int getCourseType() {
        // Fixed value 3, matching the type set on the course in onCreate; used for load reports
        // and retry analytics.
        return 3;
    }
}
