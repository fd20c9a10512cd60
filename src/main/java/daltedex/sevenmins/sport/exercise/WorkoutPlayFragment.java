/*
 * Runs one guided workout screen: for each action of a course it plays the action's cached video
 * through a caching proxy, runs a 10-second preparation countdown and then a timed action
 * countdown, speaking cues and animating a draining progress bar. Control moves from goToAction to
 * playAction to startCountdown, whose onFinish calls prepareAction and startActionCountdown, whose
 * onFinish either moves to the next index or calls finishWorkout, which hands completion to the
 * presenter. The screen's state lives in playState, currentActionIndex, inPreparation and the
 * single countdownTimer, and both countdown starters cancel the previous timer before creating a
 * new one. Time spent in action phases is added to accumulatedMs from actionStartTime on pause,
 * switch and finish, and recordDuration saves it in seconds.
 */
package daltedex.sevenmins.sport.exercise;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitExerciseExt;

import org.greenrobot.eventbus.EventBus;

import daltedex.sevenmins.sport.AppConfig;
import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.ExerciseDetailActivity;
import daltedex.sevenmins.sport.bbase.UsageParams;
import daltedex.sevenmins.sport.cache.VideoCacheProxy;
import daltedex.sevenmins.sport.database.exerciseRecord.ExerciseRecord;
import daltedex.sevenmins.sport.event.CommonEvent;
import daltedex.sevenmins.sport.fragment.BaseFragment;
import daltedex.sevenmins.sport.helper.CounterHelper;
import daltedex.sevenmins.sport.media.phone.PhoneManager;
import daltedex.sevenmins.sport.media.sound.SoundManager;
import daltedex.sevenmins.sport.refactoring.data.local.ActionFileHelper;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.common.UserStatus;
import daltedex.sevenmins.sport.refactoring.domain.logic.ActivityHelper;
import daltedex.sevenmins.sport.refactoring.domain.logic.usage.CourseUsageBuilder;
import daltedex.sevenmins.sport.ui.FixedTextureVideoView;
import daltedex.sevenmins.sport.ui.SectionProgressBar;
import daltedex.sevenmins.sport.utils.ErrorReporter;
import daltedex.sevenmins.sport.utils.FileUtils;
import daltedex.sevenmins.sport.utils.ScreenUtils;
import daltedex.sevenmins.sport.utils.TimeUtils;
import daltedex.sevenmins.sport.utils.TimeFormatUtils;
import daltedex.sevenmins.sport.utils.ActionCountdown;
import daltedex.sevenmins.sport.utils.ClickThrottle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WorkoutPlayFragment extends BaseFragment implements View.OnClickListener, PlayerContract.PlayerView {

    /**
     * Message code for a delayed action start, posted by goToAction and handled by PlayHandler.
     */
    private static final int MSG_START_ACTION = 0x100;
    /**
     * Delay before a user-triggered restart or skip starts the target action, giving the video a
     * moment paused first.
     */
    private static final long ACTION_SWITCH_DELAY_MS = 200L;

    /**
     * playState values; STATE_STOPPED marks a pause that onResume should undo automatically, while
     * STATE_FINISHING makes onClick ignore all taps.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_FINISHING = 4;
    /**
     * ActionCountdown modes; MODE_COUNTDOWN (0) is also passed as a plain 0 to animateProgress and
     * showProgressText.
     */
    private static final int MODE_COUNTDOWN = 0;
    private static final int MODE_WORKOUT = 1;
    /**
     * Length of the preparation phase in one-second ticks, so it lasts 10 * 1000 = 10000 ms.
     */
    private static final int COUNTDOWN_TICKS = 10;
    private static final int INITIAL_INDEX = 0;
    /**
     * Host callback, set in onAttach only when the context implements PlaybackListener, and
     * cleared in release.
     */
    private PlaybackListener listener;
    public interface PlaybackListener {
        void onPlaybackStopped();
        void onActionChanged(FitCourseAction action, int index, int total, @Nullable Map<String, Object> context);
    }

    /**
     * Packs the program, challenge index and source into arguments; onCreate reads them back with
     * the same keys, so the fragment must be built through this factory.
     */
    public static WorkoutPlayFragment newInstance(FitExerciseExt program, int index,
                                                  @HiUsageHelper.UsageSourceDef String fromSource) {
        WorkoutPlayFragment fragment = new WorkoutPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("CURRENT_PROGRAM", program);
        args.putInt("PLAY_CHALLENGE_INDEX", index);
        args.putString("FROM", fromSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments are assumed present; a fragment created without newInstance would fail here.
        program = (FitExerciseExt) arguments.getSerializable("CURRENT_PROGRAM");
        challengeIndex = arguments.getInt("PLAY_CHALLENGE_INDEX", 0);
        fromSource = arguments.getString("FROM");
        presenter = new PlayerPresenter();
        presenter.attachView(this);
        presenter.setExercise(program);

        // course and program point at the same object; both names are used throughout.
        course = program;

        soundManager = new SoundManager(getContext(), getLifecycle(), course.getCourse());
        getLifecycle().addObserver(soundManager);
        // Phone state 1 pauses a visible, playing workout and reports the current action to the
        // host, the same as a manual pause; any other state is ignored.
        PhoneManager phoneManager = new PhoneManager(getContext(), phoneState -> {
            switch (phoneState) {
                case 1:
                    if (isVisible()
                            && playState == STATE_PLAYING) {
                        pausePlayback();
                        if (listener != null) {
                            listener.onActionChanged(
                                    getAction(currentActionIndex),
                                    currentActionIndex + 1,
                                    getActionCount(),
                                    buildUsageParams());
                        }
                    }
                    break;
                default:
                    break;
            }
        });
        getLifecycle().addObserver(phoneManager);

        if (course != null) {
            // The page view is recorded with course ids when a course exists, otherwise with
            // common params only.
            new CourseUsageBuilder.UsageBuilder(course).withCourseId().withSubCourseId().withCommonParams().build().record("Play_Activity_PV");
        } else {
            bbase.usage().record("Play_Activity_PV", UsageParams.getCommonParams());
        }
        bbase.usage().recordForAppsflyer("Play_Activity_PV");
        CounterHelper.Counter.getInstance().increase("course_play", 1);

        // The Handler is created during onCreate, so it is bound to that thread's looper and
        // delayed starts run there.
        handler = new PlayHandler();
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workout_play, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // setupWorkout needs the views bound first, because it starts the first action
        // immediately.
        setupWorkout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume right after creation is skipped, since setupWorkout has already
        // started playback and the timer.
        if (resumedOnce) {
            // STATE_STOPPED is set by openDetail and onBackPressed, so returning to the screen
            // resumes countdown, video and music; a user pause (STATE_PAUSED) stays paused.
            if (playState == STATE_STOPPED) {
                resume();
            } else {
                if (playState != STATE_PAUSED) {
                    presenter.startTimer();
                    videoView.start();
                }
            }
        } else {
            resumedOnce = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While playing, the full pause path also pauses the countdown and notifies the host.
        if (playState == STATE_PLAYING) {
            pauseIfPlaying();
        } else {
            // 其他几种情况都不在倒计时, 这里不用丢给countdownTimer
            presenter.pauseTimer();
            if (videoView != null) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlaybackListener) {
            listener = (PlaybackListener) context;
        }
    }

    /**
     * Tears down callbacks, timers, video and pending delayed starts; after this the handler is
     * null, so no further action switching may run.
     */
    public void release() {
        listener = null;
        presenter.release();
        releaseVideo();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public void resumeWorkout() {
        resume();
    }

    /**
     * Pauses through pauseIfPlaying, which notifies the host, and always reports the back press as
     * handled.
     */
    public boolean onBackPressed() {
        pauseIfPlaying();
        if (playState == STATE_PLAYING) {
            pausePlayback();
            playState = STATE_STOPPED;
        }
        return true;
    }

    public long getPlayedTime() {
        return presenter != null ? presenter.getPlayedTime() : 0;
    }

    private PlayHandler handler;
    private PlayerContract.Presenter presenter;
    private FitExerciseExt course;
    private FitExerciseExt program;
    private ActionCountdown countdownTimer;
    private int actionDuration;
    private int currentActionIndex = -1;
    private int challengeIndex;
    private SoundManager soundManager;
    private VideoCacheProxy videoProxy;
    private String actionName = "";
    private ClickThrottle clickThrottle = new ClickThrottle(500L);
    private ClickThrottle dialogThrottle = new ClickThrottle(1500L);
    private boolean bgmEnabled;
    private boolean soundEnabled;
    private boolean videoPrepared;
    private boolean introShown;
    private boolean inPreparation;
    private boolean finished;
    private String fromSource = "";
    /**
     * 累积运动时间，单位:毫秒
     */
    private long accumulatedMs;
    /**
     * Long.MAX_VALUE means no action phase is being timed; each "currentMs >= actionStartTime"
     * check is false while it holds, so no time is added.
     */
    private long actionStartTime = Long.MAX_VALUE;
    /**
     * Whether skipping is allowed is read from AppConfig once, on the first next tap, and cached
     * through skipChecked.
     */
    private boolean skipAllowed = false;
    private boolean skipChecked = false;
    /**
     * Guards the first onResume after creation; see onResume.
     */
    private boolean resumedOnce = false;

    private int playState = STATE_IDLE;

    private View loadingView;
    private FixedTextureVideoView videoView;
    private View bgmToggle, soundToggle;
    private TextView timeProgressText, actionProgressText, actionNameText, totalTimeText;
    private View lastButton, pauseButton, nextButton;
    private ProgressBar progressBar;
    private SectionProgressBar sectionProgress;
    private View readyLayout;
    private TextView readyTimeText;
    private TextView readyText;
    private View singlePrepareLayout;
    private ImageView trophyView;
    private ImageView detailButton;
    private View finishNowButton;

    @Override
    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    private void bindViews(View view) {
        finishNowButton = view.findViewById(R.id.btn_finish_now);
        finishNowButton.setOnClickListener(this);
        finishNowButton.setVisibility(bbase.isDebug() ? View.VISIBLE : View.GONE);

        detailButton = (ImageView) view.findViewById(R.id.to_see_detail);

        View videoContainer = view.findViewById(R.id.video_container);
        // The video container height is scaled from the screen width by a fixed factor so its size
        // follows the device width.
        int videoContainerHeight = (int) (0.9259259F * ScreenUtils.getScreenWidth((Context) getActivity()));
        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.height = videoContainerHeight;
        videoContainer.setLayoutParams(params);

        loadingView = view.findViewById(R.id.loading_view);
        videoView = (FixedTextureVideoView) view.findViewById(R.id.video_view);
        videoView.setRatio(1f);
        // The video loops for the whole action; the loading overlay hides only after both this
        // prepared flag and introShown are set.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            videoPrepared = true;
            hideLoadingIfReady();
        });
        // Video errors are logged with the current action's file details and returned as
        // unhandled.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Map<String, Object> params1 = buildActionParams(getAction(currentActionIndex));
            params1.put("extra", extra);
            params1.put("what", what);
            Analytics.record("workout_play_video_error", params1);
            return false;
        });
        bgmToggle = view.findViewById(R.id.iv_music_toggle);
        soundToggle = view.findViewById(R.id.iv_volume_toggle);

        timeProgressText = (TextView) view.findViewById(R.id.tv_time_progress);
        actionProgressText = (TextView) view.findViewById(R.id.tv_action_progress);
        actionNameText = (TextView) view.findViewById(R.id.tv_action_name);
        totalTimeText = (TextView) view.findViewById(R.id.tv_total_time);

        lastButton = view.findViewById(R.id.btn_last);
        pauseButton = view.findViewById(R.id.btn_pause);
        nextButton = view.findViewById(R.id.btn_next);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_workout);
        readyText = (TextView) view.findViewById(R.id.tv_ready);
        readyLayout = view.findViewById(R.id.time_ready);
        readyTimeText = (TextView) view.findViewById(R.id.tv_time_ready);
        sectionProgress = (SectionProgressBar) view.findViewById(R.id.sec_progress);
        singlePrepareLayout = view.findViewById(R.id.layout_single_workout_prepare);
        trophyView = (ImageView) view.findViewById(R.id.trophy);
        trophyView.setVisibility(View.GONE);

        bgmToggle.setOnClickListener(this);
        soundToggle.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
    }

    private void setupWorkout() {
        // Locked courses get no music or sound toggles, and speak stays silent for them.
        if (isLockedCourse()) {
            bgmToggle.setVisibility(View.GONE);
            soundToggle.setVisibility(View.GONE);
        }
        bgmEnabled = true;
        bgmToggle.setSelected(bgmEnabled);
        soundEnabled = true;
        soundToggle.setSelected(soundEnabled);
        totalTimeText.setText(TimeFormatUtils.formatTime(0));
        // Starting at index 0 runs the first preparation countdown right away; the state becomes
        // PLAYING just after, so the countdown's first ticks see a playing state.
        startActionAt(INITIAL_INDEX);
        playState = STATE_PLAYING;
        pauseButton.setSelected(true);
        presenter.startTimer();
        // Section levels are spaced 10 apart, one per action, matching the index * 10 values set
        // in updateActionUi and the action tick handler.
        sectionProgress.setLevelValues(buildProgressLevels());
    }


    private int getActionCount() {
        return course == null ? 0 : course.getActionCount();
    }

    /**
     * Returns null for an out-of-range index, including the initial -1; course must not be null
     * here.
     */
    FitCourseAction getAction(int index) {
        return index < 0 || index >= course.getActionCount()
                ? null
                : course.getActionAt(index);
    }

    private void startActionAt(int index) {
        goToAction(index, 0L, false);
    }

    /**
     * Switches to an action unless it is already current; forceToPrepare restarts the current
     * index from its preparation countdown. With delay > 0 the video is paused and the start is
     * posted to PlayHandler, otherwise it starts at once with forceStart true.
     */
    private void goToAction(int index, long delay, boolean forceToPrepare) {
        if (forceToPrepare || index != currentActionIndex) {
            // Out-of-range indices are ignored, so callers may pass currentActionIndex + 1 at the
            // end without checks.
            if (index < 0 || index >= course.getActionCount()) {
                return;
            }
            // The ready label stays for the first action only.
            if (index > 0) {
                readyText.setVisibility(View.GONE);
            }
            readyTimeText.setVisibility(View.GONE);
            currentActionIndex = index;
            // Before cancelling, time spent in a running action phase is added to accumulatedMs
            // and timing stops; preparation time and paused time are not counted.
            if (countdownTimer != null) {
                long currentMs = System.currentTimeMillis();
                if (!inPreparation && playState == STATE_PLAYING && currentMs >= actionStartTime) {
                    accumulatedMs += currentMs - actionStartTime;
                    actionStartTime = Long.MAX_VALUE;
                }
                countdownTimer.cancel();
            }
            if (isVoicePlaying()) {
                presenter.stopSpeaking();
            }
            // Debug builds keep previous and next visible at the ends; release builds hide
            // previous on the first action and next on the last.
            if (bbase.isDebug()) {
                //no op
            } else {
                if (index == 0) {
                    lastButton.setVisibility(View.GONE);
                } else {
                    lastButton.setVisibility(View.VISIBLE);
                }
                if (index + 1 == getActionCount()) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }

            FitCourseAction action = getAction(index);

            updateActionUi(currentActionIndex);
            // Clears any pending delayed start, so rapid taps end with only the latest target
            // starting.
            handler.removeMessages(MSG_START_ACTION);
            if (delay <= 0) {
                playAction(action, true);
            } else {
                videoView.pause();
                Message msg = Message.obtain();
                msg.obj = action;
                msg.what = MSG_START_ACTION;
                handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + delay);
            }
        }
    }

    /**
     * Sets actionDuration, which both countdowns and the progress text use, and shows
     * "index+1/total", e.g. index 2 of 5 shows "3/5".
     */
    private void updateActionUi(int index) {
        FitCourseAction action = getAction(index);
        if (action != null) {
            actionDuration = getActionDuration(action);
            actionName = action.getName();
            actionNameText.setText(actionName);
            actionProgressText.setText(((index + 1) + "/" + getActionCount()));
            sectionProgress.setCurrent(index * 10);
        }
    }

    /**
     * The video always loads; the countdown starts only while playing or when forced, so a delayed
     * start during a pause leaves the timer untouched.
     */
    private void playAction(FitCourseAction action, boolean forceStart) {
        if (action != null) {
            playCachedAction(action);
            if (playState == STATE_PLAYING
                    || forceStart) {
                startCountdown();
            }
        }
    }

    /**
     * Each call stops the previous proxy and pauses the current video before loading a new one;
     * nothing happens if the file is gone.
     */
    private void playVideo(FitCourseAction action, String path) {
        // 代理停止
        if (videoProxy != null) {
            videoProxy.stop();
        }
        try {
            if (videoView != null) {
                pauseVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(path);
        if (file.exists()) {
            // While the loading overlay is showing, introShown is set after 1300 ms, keeping the
            // overlay up at least that long even if the video prepares sooner.
            if (loadingView.getVisibility() == View.VISIBLE) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null
                                || getActivity().isFinishing()) {
                            return;
                        }
                        introShown = true;
                        hideLoadingIfReady();
                    }
                }, 1300);
            }
            // 代理开始
            videoProxy = new VideoCacheProxy();
            String proxyUrl = videoProxy.getProxyUrl(file.getPath());
            // An empty proxy URL means the video cannot be served, so the new proxy is stopped and
            // the old video stays paused.
            if (!TextUtils.isEmpty(proxyUrl)) {
                videoView.setVideoURI(Uri.parse(proxyUrl));
                Analytics.record("workout_play_video_pv", buildActionParams(action));
                startVideo();

                videoProxy.startCaching(file.getPath());
            } else {
                videoProxy.stop();
            }
        }
    }

    private void startVideo() {
        try {
            if (videoView != null) {
                videoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseVideo() {
        try {
            if (videoView != null) {
                videoView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the action only if its video file has been saved locally; otherwise the screen runs
     * without video.
     */
    private void playCachedAction(FitCourseAction action) {
        final String absolutePath = ActionFileHelper.getVideoPath(action.getActionId(), action.getVideoUrl());
        File file = new File(absolutePath);
        if (file.exists()) {
            playVideo(action, absolutePath);
        }
    }

    /**
     * Pauses every playback part and the presenter timer and sets STATE_PAUSED; it does not notify
     * the host, unlike pauseIfPlaying.
     */
    private void pausePlayback() {
        if (countdownTimer != null) {
            countdownTimer.pause();
        }
        if (videoView != null) {
            videoView.pause();
        }
        if (soundManager != null) {
            soundManager.pauseMusic();
        }
        if (presenter != null) {
            presenter.stopSpeaking();
        }
        if (pauseButton != null) {
            pauseButton.setSelected(false);
        }
        playState = STATE_PAUSED;
        if (presenter != null) {
            presenter.pauseTimer();
        }
    }

    private void resume() {
        applyPlayState(true);
    }

    /**
     * resumeCountdown is false when the caller has just started a new countdown, since resuming
     * that fresh timer is not needed.
     */
    private void applyPlayState(boolean resumeCountdown) {
        playState = STATE_PLAYING;
        if (resumeCountdown) {
            if (countdownTimer != null) {
                countdownTimer.resume();
            }
        }
        if (videoView != null) {
            videoView.start();
        }
        // Music resumes only when the music toggle is on.
        if (bgmEnabled && soundManager != null) {
            soundManager.resumeMusic();
        }
        if (pauseButton != null) {
            pauseButton.setSelected(true);
        }
        if (presenter != null) {
            presenter.startTimer();
        }
    }

    /**
     * Returns an empty map for a null action; otherwise reports action, course, and the local
     * file's size and existence.
     */
    private Map<String, Object> buildActionParams(FitCourseAction action) {
        Map<String, Object> params = new HashMap<>();
        if (action != null) {
            params.put("action_id", action.getActionId());
            params.put("video_url", action.getVideoUrl());
            params.put("course_id", course.getCourseId());
            final String absolutePath = ActionFileHelper.getVideoPath(action.getActionId(), action.getVideoUrl());
            final File file = new File(absolutePath);
            params.put("file_size", FileUtils.getFileSize(file));
            params.put("file_exists", file.exists());
        }
        return params;
    }

    private void hideLoadingIfReady() {
        if (videoPrepared && introShown) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * STATE_FINISHING blocks all clicks; once the bar finishes draining, the presenter completes
     * the workout unless the fragment has been detached.
     */
    private void finishWorkout() {
        playState = STATE_FINISHING;
        animateProgress(100).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() != null) {
                    presenter.completeWorkout(course, true, challengeIndex);
                }
            }
        });
    }

    /**
     * Preparation phase: 10 ticks of 1000 ms with inPreparation set, showing the action length and
     * refilling the bar to full.
     */
    private void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        int tickInterval = 1000;
        int countdownMode = MODE_COUNTDOWN;

        showProgressText(actionDuration, MODE_COUNTDOWN, false);

        readyLayout.setVisibility(View.VISIBLE);
        animateProgress(MODE_COUNTDOWN);

        inPreparation = true;

        countdownTimer = new ActionCountdown(countdownMode, COUNTDOWN_TICKS * (long) tickInterval, tickInterval, new ActionCountdown.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // Ticks are seconds left rounded up, e.g. 8400 ms left gives ceil(8.4) = 9, which
                // speaks the action introduction.
                int ticks = (int) Math.ceil((double) millisUntilFinished / (double) tickInterval);
                if (ticks == 9) {
                    int index = currentActionIndex;
                    FitCourseAction action = getAction(index);

                    try {
                        // The first action gets one introduction phrase and later actions another,
                        // each followed by the action name.
                        if (index == INITIAL_INDEX) {
                            speak(getVoiceText(R.string.tts_guide_voice_text1) + getActionName(action));
                        } else {
                            speak(getVoiceText(R.string.tts_guide_voice_text3) + getActionName(action));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (ticks == 7) {
                    singlePrepareLayout.setVisibility(View.GONE);
                    readyText.setVisibility(View.GONE);
                } else if (ticks == 3) {
                    readyTimeText.setText("3");
                    readyTimeText.setVisibility(View.VISIBLE);
                    readyLayout.setVisibility(View.VISIBLE);
                    speak(getVoiceText(R.string.tts_guide_voice_text7));

                } else if (ticks == 2) {
                    speak(getVoiceText(R.string.tts_guide_voice_text8));
                    readyTimeText.setText("2");
                } else if (ticks == 1) {
                    readyTimeText.setText("1");
                    speak(getVoiceText(R.string.tts_guide_voice_text9));
                }
                // The bar drains with elapsed ticks: 9 ticks left gives 100 * (10 - 9) / 10 = 10,
                // so the bar moves to 90.
                animateProgress((int) ((double) 100 * (COUNTDOWN_TICKS - (ticks)) / (double) COUNTDOWN_TICKS));
            }

            @Override
            public void onFinish() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                playSound("begin_whistle");
                animateProgress(100);
                speak(getVoiceText(R.string.tts_guide_voice_go));
                // When preparation ends, the action countdown starts; resume is false so no second
                // whistle or cancel is needed here.
                prepareAction(false);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }
        });
        countdownTimer.start();
        recordStepUsage(true);
    }

    /**
     * Action phase of size seconds; inPreparation is cleared and the bar refills to full before
     * ticking.
     */
    private void startActionCountdown(int size) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        int tickInterval = 1000;
        inPreparation = false;

        showProgressText(MODE_COUNTDOWN, actionDuration, true);

        animateProgress(MODE_COUNTDOWN);

        // The total time uses int arithmetic, size * 1000 ms.
        countdownTimer = new ActionCountdown(MODE_WORKOUT, size * tickInterval, tickInterval, new ActionCountdown.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getActivity() == null
                        || getActivity().isFinishing()) {
                    return;
                }
                int ticks = (int) Math.ceil((double) millisUntilFinished / (double) tickInterval);
                // Ticks 9 to 29 left play a countdown sound; ticks 8 and 5 to 1 speak cues
                // instead.
                if (ticks >= 9 && ticks <= 29) {
                    playSound("countdown");
                } else if (ticks == 8) {
                    speak(getVoiceText(R.string.tts_guide_voice_text2));
                } else if (ticks == 5) {
                    speak(getVoiceText(R.string.tts_guide_voice_text5));
                } else if (ticks == 4) {
                    speak(getVoiceText(R.string.tts_guide_voice_text6));
                } else if (ticks == 3) {
                    speak(getVoiceText(R.string.tts_guide_voice_text7));
                } else if (ticks == 2) {
                    speak(getVoiceText(R.string.tts_guide_voice_text8));
                } else if (ticks == 1) {
                    speak(getVoiceText(R.string.tts_guide_voice_text9));
                }
                // Shows elapsed/total seconds, e.g. with actionDuration 30 and 12 ticks left the
                // text is "18/30”" and the bar drains to 100 - 60 = 40.
                showProgressText(actionDuration - ticks, actionDuration, true);
                animateProgress((int) ((double) 100 * (actionDuration - ticks) / (double) actionDuration));
                // Section position inside the current action: duration 30, 15 ticks left, index 2
                // gives 15 * 10 / 30 + 20 = 25; this integer division depends on actionDuration
                // being positive.
                int levelIndex = (actionDuration - ticks) * 10 / actionDuration + currentActionIndex * 10;
                sectionProgress.setCurrent(levelIndex);
            }

            @Override
            public void onFinish() {
                if (getActivity() == null
                        || getActivity().isFinishing()) {
                    return;
                }
                bbase.loge("Milo", "action end");
                long currentMs = System.currentTimeMillis();
                // The time of this action run is added and timing stops, so goToAction's own
                // adding step does not count it again.
                if (currentMs >= actionStartTime) {
                    bbase.loge("Milo", "action finish");
                    accumulatedMs += currentMs - actionStartTime; // 当前开始到此刻结束动作的时间
                    actionStartTime = Long.MAX_VALUE;
                }
                playSound("end_whistle");
                animateProgress(100);
                countdownTimer.cancel();

                // The last action finishes the workout; any earlier one starts the next action's
                // preparation with no delay.
                if (currentActionIndex + 1 >= getActionCount()) {
                    finishWorkout();
                } else {
                    startActionAt(currentActionIndex + 1);
                }
            }

            @Override
            public void onStart() {
                // Timing starts when the action countdown starts, so preparation time is never
                // counted.
                actionStartTime = System.currentTimeMillis();
                bbase.loge("Milo", "action start");
            }

            @Override
            public void onResume() {
                bbase.loge("Milo", "action resume");
                // Each resume starts a new timing span; onPause has already added the previous
                // one.
                actionStartTime = System.currentTimeMillis();
            }

            @Override
            public void onPause() {
                // The span is added but actionStartTime is not reset; the next onResume or onStart
                // restamps it.
                long currentMs = System.currentTimeMillis();
                if (currentMs >= actionStartTime) {
                    bbase.loge("Milo", "action pause");
                    accumulatedMs += currentMs - actionStartTime; // 当前开始到此刻暂停的时间
                }
            }
        });
        countdownTimer.start();
        recordStepUsage(false);
    }

    /**
     * resume is true when a user skips preparation: the preparation timer is cancelled and dropped
     * and the start whistle, which onFinish would have played, is played here.
     */
    private void prepareAction(boolean resume) {
        if (resume) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            playSound("begin_whistle");
        }
        readyText.setVisibility(View.GONE);
        readyLayout.setVisibility(View.GONE);
        readyTimeText.setVisibility(View.GONE);
        showProgressText(MODE_COUNTDOWN, MODE_COUNTDOWN, false);
        // Starts the action countdown for the current action's duration, 20 seconds if the action
        // is missing.
        startActionCountdown(getActionDuration(getAction(currentActionIndex)));
    }

    private int getActionDuration(FitCourseAction action) {
        return action == null ? 20 : action.getDuration();
    }

    /**
     * Speaks only when sound is on and the course is not locked; if speech is already playing and
     * the played time is not 1, a countdown sound plays in place of the new phrase.
     */
    private void speak(String text) {
        if (soundEnabled
                && !isLockedCourse()) {
            if (isVoicePlaying()
                    && presenter.getPlayedTime() != 1) {
                playSound("countdown");
            } else {
                presenter.speak(text);
            }
        }
    }

    private void playSound(@SoundManager.SoundName String name) {
        if (soundManager != null) {
            soundManager.playSound(name);
        }
    }

    private void setBgmEnabled(boolean enabled) {
        bgmToggle.setSelected(enabled);
        if (soundManager != null) {
            soundManager.setMusicPlaying(enabled);
        }
        bgmEnabled = enabled;
    }

    private void setSoundEnabled(boolean enabled) {
        soundToggle.setSelected(enabled);
        // Muting stops speech in progress immediately; unmuting only affects later cues.
        if (!enabled
                && isVoicePlaying()) {
            presenter.stopSpeaking();
        }
        soundEnabled = enabled;
    }

    public String getVoiceText(int resId) {
        return presenter.getVoiceText(resId);
    }

    private String getActionName(FitCourseAction action) {
        return action == null ? "" : action.getName();
    }

    private boolean isVoicePlaying() {
        return presenter.isSpeaking();
    }

    /**
     * Clamps to 0..100 and animates the bar to 100 - progress, so the bar drains as progress
     * rises, e.g. progress 30 animates to 70.
     */
    private ObjectAnimator animateProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        int remaining = 100 - progress;
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), remaining);
        // Auto-cancel stops earlier animators on the same bar and property, so rapid tick updates
        // don't fight each other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            animator.setAutoCancel(true);
        }
        // Completion (100) animates over 300 ms; tick steps take 150 ms.
        animator.setDuration(progress >= 100 ? 300 : 150);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        return animator;
    }

    /**
     * Pauses only from STATE_PLAYING and then tells the host which action is paused, its 1-based
     * position, total and usage details.
     */
    private void pauseIfPlaying() {
        if (playState == STATE_PLAYING) {
            pausePlayback();
            if (listener != null) {
                listener.onActionChanged(
                        getAction(currentActionIndex),
                        currentActionIndex + 1,
                        getActionCount(),
                        buildUsageParams());
            }
        }
    }

    /**
     * A running workout is paused and marked STOPPED so onResume restarts it on return; the detail
     * screen gets the current index and the resume flag.
     */
    private void openDetail() {
        boolean resume = true;
        if (playState == STATE_PLAYING) {
            pausePlayback();
            playState = STATE_STOPPED;
            resume = false; // 此时原播放已暂停, 返回时不能自动继续
        }
        ExerciseDetailActivity.start(getActivity(), resume, program, currentActionIndex, challengeIndex, fromSource);
    }

    private boolean isLockedCourse() {
        return ActivityHelper.isLocked(course.getCourseId());
    }

    @Override
    public void onClick(View v) {
        // All taps are ignored once finishing starts, and clickThrottle drops taps that come
        // within 500 ms of the last allowed one.
        if (playState == STATE_FINISHING) {
            return;
        }
        if (clickThrottle.isClickAllowed()) {
            if (v == detailButton) {
                bbase.usage().record("Play_action_detail_click");
                openDetail();
            } else if (v == bgmToggle) {
                bbase.usage().record("Play_Bgm_Switch_Click", UsageParams.getCommonParams());
                setBgmEnabled(!bgmEnabled);
            } else if (v == soundToggle) {
                bbase.usage().record("Play_sound_Switch_Click", UsageParams.getCommonParams());
                setSoundEnabled(!soundEnabled);
            } else if (v == lastButton) {
                bbase.usage().record("Play_Previous_Click", UsageParams.getCommonParams());
                bbase.usage().record("Play_Previous_Click_Detail", buildUsageParams());
                // During preparation, previous goes back one action and jumps straight into its
                // action countdown; on the first action it does nothing.
                if (inPreparation) {
                    if (currentActionIndex > 0) {
                        currentActionIndex--;
                        updateActionUi(currentActionIndex);
                        playCachedAction(getAction(currentActionIndex));
                        prepareAction(true);
                        applyPlayState(false);
                    }
                } else {
                    goToAction(currentActionIndex, ACTION_SWITCH_DELAY_MS, true);
                    applyPlayState(false);
                }
            } else if (v == pauseButton) {
                // The pause button toggles: playing pauses and notifies the host, while any other
                // state resumes.
                if (playState == STATE_PLAYING) {
                    bbase.usage().record("Play_Pause_Click", UsageParams.getCommonParams());
                    pauseIfPlaying();
                } else {
                    resume();
                }
            } else if (v == nextButton) {
                bbase.usage().record("Play_Next_Click", UsageParams.getCommonParams());
                if (!skipChecked) {
                    AppConfig.load();
                    skipAllowed = AppConfig.isSkipAllowed();
                    skipChecked = true;
                }
                // When skipping is not allowed, playback pauses and a non-cancelable dialog asks
                // to confirm; the skip button calls goToNext and the other button resumes the
                // countdown, while a tap within 1500 ms of the last allowed one only resumes.
                if (!skipAllowed) {
                    pausePlayback();
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.dialog_play_next_message)
                            .setNegativeButton(R.string.dialog_play_next_negative_button_text, (dialog, which) -> {
                                if (dialogThrottle.isClickAllowed()) {
                                    bbase.usage().record("Dialog_Play_Next_Skip_Click", UsageParams.getCommonParams());
                                    bbase.usage().record("Dialog_Play_Next_Skip_Click_Detail", buildUsageParams());
                                    goToNext();
                                    dialog.dismiss();
                                } else {
                                    resume();
                                }
                            })
                            .setPositiveButton(R.string.dialog_play_next_positive_button_text, (dialog, which) -> {
                                if (dialogThrottle.isClickAllowed()) {
                                    bbase.usage().record("Dialog_Play_Next_Finish_Click", UsageParams.getCommonParams());
                                    applyPlayState(true);
                                    dialog.dismiss();
                                } else {
                                    resume();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    goToNext();
                }
            } else if (v == finishNowButton) {
                finishWorkout();
            }
        }
    }

    /**
     * During preparation, next skips to the current action's countdown, including on the last
     * action; during an action phase it finishes on the last action or moves to the next one after
     * a short delay.
     */
    private void goToNext() {
        if (currentActionIndex + 1 >= getActionCount()) {
            if (inPreparation) {
                prepareAction(true);
                applyPlayState(false);
            } else {
                finishWorkout();
            }
        } else if (inPreparation) {
            prepareAction(true);
            applyPlayState(false);
        } else {
            goToAction(currentActionIndex + 1, ACTION_SWITCH_DELAY_MS, false);
            // The countdown is resumed with true, but goToAction has already cancelled it; the
            // delayed start posted there creates the new timer.
            applyPlayState(true);
        }
    }

    @Override
    public void onWorkoutComplete(ExerciseRecord record) {
        // finished makes recordDuration skip saving, since the workout is complete.
        finished = true;
        endSession(1);
        ErrorReporter.clear();
        UserStatus.setActive(false);
        WorkoutCompleteActivity.start(getActivity(), program, record, fromSource);
        EventBus.getDefault().post(CommonEvent.exerciseDone);
        releaseVideo();
        getActivity().finish();
    }

    @Override
    public void onPlayerStopped() {
        if (listener != null) {
            listener.onPlaybackStopped();
        }
    }

    @Override
    public void showTotalTime(final String time) {
        // The time text is set on the UI thread only while the fragment is active.
        if (isActive()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    totalTimeText.setText(time);
                }
            });
        }
    }

    /**
     * Makes actionCount + 1 levels spaced by 10, e.g. 3 actions give [0, 10, 20, 30].
     */
    private int[] buildProgressLevels() {
        int[] result = new int[program.getActionCount() + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = i * 10;
        }
        return result;
    }

    /**
     * Stops the proxy, detaches all video listeners before releasing, and nulls the view so later
     * calls that check for null skip it.
     */
    public void releaseVideo() {
        if (videoProxy != null) {
            videoProxy.stop();
            videoProxy = null;
        }
        try {
            if (videoView != null) {
                videoView.setOnPreparedListener(null);
                videoView.setOnErrorListener(null);
                videoView.setOnCompletionListener(null);
                videoView.setOnInfoListener(null);
                videoView.release();
                videoView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Usage snapshot of the current position and the shown texts, using "null" or "00:00" when the
     * program or views are missing.
     */
    private Map<String, Object> buildUsageParams() {
        Map<String, Object> param = new HashMap<>();
        param.put("program_id", program == null ? "null" : program.getCourseId());
        param.put("action_name", actionName);
        param.put("action_curr_index", currentActionIndex);
        param.put("action_total_count", getActionCount());
        param.put("in_preparation", inPreparation);
        param.put("time_process", timeProgressText == null ? "null" : String.valueOf(timeProgressText.getText()));
        param.put("spend_time", totalTimeText == null ? "00:00" : String.valueOf(totalTimeText.getText()));
        return param;
    }

    /**
     * Without withMax the text always shows actionDuration, whatever progress is passed, e.g.
     * "30”" during preparation.
     */
    private void showProgressText(int progress, int max, boolean withMax) {
        if (withMax) {
            timeProgressText.setText(progress + "/" + max + "”");
        } else {
            timeProgressText.setText(actionDuration + "”");
        }
    }

    private void endSession(int fromBack) {
        ErrorReporter.finishSession();
    }

    /**
     * Records a page name for the preparation or action step with the subcourse id and current
     * index, e.g. index 2 gives the id followed by "_2"; it does nothing without a subcourse id.
     */
    private void recordStepUsage(boolean preparation) {
        if (program != null
                && program.getSubCourse() != null) {
            String subCourseId = program.getSubCourse().getSubCourseId();
            if (!TextUtils.isEmpty(subCourseId)) {
                String pageName = preparation
                        ? "Play_Waiting_Step"
                        : "Play_Action_Step";
                bbase.usage().record(pageName, subCourseId + "_" + currentActionIndex);
            }
        }
    }

    /**
     * Saves progress in whole seconds, accumulatedMs divided by 1000, with the current index,
     * unless the workout is already complete.
     */
    public void recordDuration() {
        if (!finished
                && presenter != null) {
            bbase.loge("Milo", "duration: " + TimeUtils.divide(accumulatedMs, 1000));
            presenter.saveProgress(program, TimeUtils.divide(accumulatedMs, 1000), currentActionIndex);
        }
    }

    /**
     * Runs delayed action starts from goToAction; forceStart is false, so a paused screen only
     * loads the video and keeps it paused, without starting a countdown.
     */
    private class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_ACTION:
                    if (msg.obj instanceof FitCourseAction) {
                        playAction((FitCourseAction) msg.obj, false);
                        if (playState != STATE_PLAYING) {
                            pauseVideo();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
