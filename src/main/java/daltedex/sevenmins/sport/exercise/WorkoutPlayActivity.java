/*
 * Runs one workout session on screen: it reads the exercise from the launching intent, adds the
 * play fragment and preloads exit ads. Each action change reported by the play fragment lays a
 * pause fragment over it. Resume, the dialog's close button or back removes the pause fragment and
 * resumes playback. Exit opens a quit dialog whose snooze and quit buttons end in
 * onPlaybackStopped, which shows the exit ad, records duration, finishes and posts an update
 * event. The usageParams map is replaced on every action change and attached to each dialog click
 * record.
 */
package daltedex.sevenmins.sport.exercise;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.fit.bean.FitCourseAction;
import com.daltedex.fit.bean.FitExerciseExt;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.VideoViewBaseActivity;
import daltedex.sevenmins.sport.bbase.UsageParams;
import daltedex.sevenmins.sport.event.CommonEvent;
import daltedex.sevenmins.sport.material.FnMaterial;
import daltedex.sevenmins.sport.material.MaterialAdFactory;
import daltedex.sevenmins.sport.material.ad.InterstitialAd;
import daltedex.sevenmins.sport.notification.NotificationReceiver;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.common.UserStatus;
import daltedex.sevenmins.sport.refactoring.domain.repository.ChallengeRepository;
import daltedex.sevenmins.sport.refactoring.domain.logic.usage.CourseUsageBuilder;
import daltedex.sevenmins.sport.ui.QuitWorkoutDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public class WorkoutPlayActivity extends VideoViewBaseActivity implements WorkoutPauseFragment.PauseListener, WorkoutPlayFragment.PlaybackListener {

    private static final String TAG = WorkoutPlayActivity.class.getSimpleName();

    /**
     * Read from the intent in onCreate; if it is missing, the activity finishes without adding any
     * fragment.
     */
    private FitExerciseExt exercise;

    private Timer timer;
    private QuitWorkoutDialog dialog;

    /**
     * Replaced by the fragment's map (which may be null) in onActionChanged, sent with the
     * dialog's detail events, and cleared and nulled in onDestroy.
     */
    private Map<String, Object> usageParams = new HashMap<>();

    /**
     * One placement is used both to load the ad in onCreate and to show it on exit; isOpen gates
     * each of those steps.
     */
    private FnMaterial exitMaterial = FnMaterial.SEVEN_EXIT_PROGRAM;

    private InterstitialAd adController;

    private WorkoutPlayFragment playFragment;
    /**
     * Non-null only while the pause overlay is added; hidePauseFragment sets it back to null so
     * isPauseShowing turns false.
     */
    private WorkoutPauseFragment pauseFragment;

    @HiUsageHelper.UsageSourceDef
    private String from;

    /**
     * The extra keys here must match those read in onCreate; an absent challenge index is read
     * back as 0.
     */
    public static Intent createIntent(final Context context, final FitExerciseExt exercise, final int playChallengeIndex, final String from) {
        final Intent intent = new Intent(context, WorkoutPlayActivity.class);
        intent.putExtra("CURRENT_PROGRAM", exercise);
        intent.putExtra("PLAY_CHALLENGE_INDEX", playChallengeIndex);
        intent.putExtra("FROM", from);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_workout_play;
    }

    @Override
    protected StatusBarMode getStatusBarMode() {
        return StatusBarMode.NO_STATUS_BAR;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Keeps the display awake for the whole session so the screen does not sleep mid-exercise.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        exercise = (FitExerciseExt) getIntent().getSerializableExtra("CURRENT_PROGRAM");
        from = getIntent().getStringExtra("FROM");
        // This runs before the null check below, so it receives whatever the intent held.
        HiUsageHelper.play(exercise, from);

        final int playChallengeIndex = getIntent().getIntExtra("PLAY_CHALLENGE_INDEX", 0);

        if (exercise == null) {
            finish();

        } else {
            ChallengeRepository.getInstance().updateLastPlayTime(exercise.getCourseId(), exercise.getCourseType(), System.currentTimeMillis());

            // Durations are filled before the fragment is built, so the fragment sees complete
            // action data.
            exercise.fillActionDuration();

            // The start time is stored in preferences as epoch milliseconds.
            SharePreUtils.getInstance().putLong("PROGRAM_START_TIME", System.currentTimeMillis());
            playFragment = WorkoutPlayFragment.newInstance(exercise, playChallengeIndex, from);
            // A plain commit works here because state has not been saved yet during onCreate.
            getSupportFragmentManager().beginTransaction().add(R.id.view_container, playFragment).commit();

            // The controller is created even when the placement is closed; only load and show
            // check isOpen.
            adController = MaterialAdFactory.create(exitMaterial.getMaterialId());

            if (exitMaterial.isOpen()) {
                adController.load();
            }

            // Preloads the completion interstitial through a local controller, so this class keeps
            // no handle to it.
            FnMaterial exitAd = FnMaterial.SEVEN_COMPLETE_INTERSTITIAL;
            if (exitAd.isOpen()) {
                final InterstitialAd exitController = MaterialAdFactory.create(exitAd.getMaterialId());
                exitController.load();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked active only while in the foreground; onPause clears the flag again.
        UserStatus.setActive(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserStatus.setActive(false);
    }

    @Override
    protected void onDestroy() {
        // Both fragments and the ad are released before super.onDestroy tears down the activity.
        if (pauseFragment != null) {
            pauseFragment.release();
        }

        if (playFragment != null) {
            playFragment.release();
        }

        if (usageParams != null) {
            usageParams.clear();
            usageParams = null;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }

        releaseAd();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A showing pause overlay takes back presses first; otherwise the play fragment may
        // consume the press, and only if it returns false does the activity close.
        if (isPauseShowing()) {
            hidePauseFragment();

        } else if (!playFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private boolean isPauseShowing() {
        return pauseFragment != null && pauseFragment.isAdded();
    }

    private void hidePauseFragment() {
        if (isPauseShowing()) {
            // Showing the play fragment and removing the pause fragment happen in one transaction
            // so neither is visible alone.
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(playFragment);
            transaction.remove(pauseFragment);
            // State loss is allowed because this can run from dialog clicks or callbacks after the
            // activity state has been saved.
            transaction.commitAllowingStateLoss();
            pauseFragment.release();
            pauseFragment = null;
            // Playback resumes only after the overlay is gone and the field is null.
            playFragment.resumeWorkout();
        }
    }

    @Override
    public void onResumeClicked() {
        hidePauseFragment();
    }

    @Override
    public void onExitClicked() {
        showQuitDialog();
    }

    @Override
    public void onActionChanged(final FitCourseAction action, final int previous, final int current, @Nullable final Map<String, Object> usageParams) {
        // The map is stored even when a pause is already showing, so dialog events use the latest
        // parameters.
        this.usageParams = usageParams;
        // This guard stops a second pause fragment from being stacked when actions change while
        // paused.
        if (!isPauseShowing()) {

            if (playFragment != null) {
                Map<String, Object> params = new HashMap<>();
                // Logs how long the user had played when the pause page appears.
                params.put("duration", playFragment.getPlayedTime());
                bbase.usage().record("Play_Pause_page_pv", params);
            }

            pauseFragment = WorkoutPauseFragment.newInstance(action, previous, current);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.view_container, pauseFragment);
            transaction.hide(playFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onPlaybackStopped() {
        // Snooze and quit both route here; the finishing check stops a repeat call from showing
        // the ad, recording or posting twice.
        if (!isFinishing()) {
            UserStatus.setActive(false);
            // The ad is shown and duration recorded before finish so both happen while the
            // activity is still live.
            showExitAd();
            if (playFragment != null) {
                playFragment.recordDuration();
            }
            finish();
            // Posted after finish so listeners can refresh exercise records.
            EventBus.getDefault().post(CommonEvent.exerciseRecordUpdated);
        }
    }

    private void releaseAd() {
        if (adController != null) {
            adController.destroy();
        }
    }

    private void showExitAd() {
        if (exitMaterial.isOpen() && adController != null) {
            adController.show();
        }
    }

    private void showQuitDialog() {
        // Records the show event tagged with the course name, id and type.
        recordEvent("Dialog_Workout_Show");
        // The field now points to the new dialog; any earlier dialog is not dismissed here.
        dialog = new QuitWorkoutDialog(this, "DIALOG_TYPE_PLAY");

        dialog.setSnoozeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                bbase.usage().record("Dialog_Workout_Snooze_Click", UsageParams.getCommon());
                bbase.usage().record("Dialog_Workout_Snooze_Click_Detail", usageParams);
                dismissDialog();
                // Snooze scheduling failures are caught and printed so the session still ends
                // below.
                try {
                    NotificationReceiver.scheduleSnooze(bbase.app(), exercise.getCourseId(), exercise.getName(), "snooze_course_out");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                onPlaybackStopped();
            }
        });

        dialog.setQuitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                bbase.usage().record("Dialog_Workout_Quit_Click", UsageParams.getCommon());
                bbase.usage().record("Dialog_Workout_Quit_Click_Detail", usageParams);

                dismissDialog();
                onPlaybackStopped();
            }
        });

        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                bbase.usage().record("Dialog_Workout_Close_Click", UsageParams.getCommon());
                bbase.usage().record("Dialog_Workout_Close_Click_Detail", usageParams);

                // dismiss fires the dismiss listener, which nulls the field; hidePauseFragment
                // then resumes the workout.
                if (dialog != null) {
                    dialog.dismiss();
                }

                hidePauseFragment();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Only a back key release that was not canceled is logged; returning false leaves
                // the dialog's own back handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {
                    bbase.usage().record("Dialog_Workout_Back_Click", UsageParams.getCommon());
                    bbase.usage().record("Dialog_Workout_Back_Click_Detail", usageParams);
                }
                return false;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                // Clears the field however the dialog goes away, so dismissDialog and onDestroy
                // skip a dialog that is already gone.
                dialog = null;
            }
        });

        dialog.show();

    }

    private void recordEvent(String tag) {
        new CourseUsageBuilder.UsageBuilder(exercise).withCourseName().withCourseId().withCourseType().build().record(tag);
    }

    /**
     * cancel also dismisses the dialog, which runs the dismiss listener; setting null here covers
     * the same field directly.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }
}
