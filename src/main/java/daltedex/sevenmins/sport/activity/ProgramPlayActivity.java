/*
 * Plays a program action by action, with a countdown for each action, and keeps the current index
 * and the milliseconds left as shared state. startAction sets the index and resets the time, and
 * runCountdown runs a timer from whatever time is left. When a timer finishes, it moves on to the
 * next action or ends the program. Pausing cancels the timer and opens the pause screen, and the
 * resume broadcast restarts the countdown from the saved time.
 */
package daltedex.sevenmins.sport.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.engine.SMDataHelper;
import daltedex.sevenmins.sport.model.AbstractModels;

import java.util.List;

/**
 * Plays a program (CURRENT_PROGRAM): each action in turn counts down its share of the program's
 * time. Pause opens ExercisePauseActivity, whose resume broadcast continues the countdown; after
 * the last action ExerciseDoneActivity opens with the program.
 */
public class ProgramPlayActivity extends BaseActivity {

    /** True from the start of play until this screen goes; the home screen holds its entry ad meanwhile. */
    public static boolean isPlaying;

    private AbstractModels program;
    private List<String> actions;
    private int actionIndex;
    private long actionMillis;
    /**
     * Updated on each tick, so a resume after a pause restarts from the last tick rather than from
     * the exact moment of the pause.
     */
    private long remainingMillis;
    private CountDownTimer timer;
    private boolean paused;
    private TextView actionNameView;
    private TextView countdownView;
    private TextView progressView;
    private ResumeReceiver resumeReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_program_play;
    }

    @Override
    protected SmToolbarType getToolbarType() {
        return SmToolbarType.FULL_PAGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        program = (AbstractModels) getIntent().getSerializableExtra("CURRENT_PROGRAM");
        // A missing program, or one with no actions, closes the screen before any receiver is
        // registered or isPlaying is set.
        if (program == null || program.getAction().isEmpty()) {
            finish();
            return;
        }
        actions = program.getAction();
        // Total time is treated as seconds and split evenly with integer division, at least one
        // second per action: 420 over 12 actions gives 35000 ms, and 100 over 3 gives 33000 ms.
        actionMillis = Math.max(1, program.getTotalTime() / actions.size()) * 1000L;
        actionNameView = (TextView) findViewById(R.id.play_action_name);
        countdownView = (TextView) findViewById(R.id.play_countdown);
        progressView = (TextView) findViewById(R.id.play_progress);
        findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        resumeReceiver = new ResumeReceiver();
        registerReceiver(resumeReceiver, new IntentFilter("action_button_resume_notification"));
        isPlaying = true;
        startAction(0);
    }

    private void startAction(int index) {
        actionIndex = index;
        remainingMillis = actionMillis;
        actionNameView.setText(getActionName(index));
        progressView.setText((index + 1) + "/" + actions.size());
        runCountdown();
    }

    private String getActionName(int index) {
        // Falls back to the raw action id when the name lookup throws.
        try {
            return SMDataHelper.getSMName(actions.get(index), SMDataHelper.SM_NAME_TYPE.ACTION_NAME);
        } catch (Exception e) {
            return actions.get(index);
        }
    }

    private void runCountdown() {
        showSeconds(remainingMillis);
        timer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                showSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared so that pause and onDestroy see no running timer; startAction then sets
                // a new one.
                timer = null;
                if (actionIndex + 1 < actions.size()) {
                    startAction(actionIndex + 1);
                } else {
                    completeProgram();
                }
            }
        }.start();
    }

    private void showSeconds(long millis) {
        // Rounds up to whole seconds, so 34001 ms shows 35 and the last fraction of a second shows
        // 1 rather than 0.
        countdownView.setText(String.valueOf((millis + 999) / 1000));
    }

    private void pause() {
        // Without this check, a second pause before resuming would open another pause screen; the
        // flag also tells the resume receiver whether to restart.
        if (paused) {
            return;
        }
        paused = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Progress over the whole program: at index 2 of 12, with 35000 ms per action and 20000 ms
        // left, played is 85000 ms and the extra reads 85000 * 100 / 420000 = 20%.
        long played = actionIndex * actionMillis + (actionMillis - remainingMillis);
        Intent intent = new Intent(this, ExercisePauseActivity.class);
        intent.putExtra("EXERCISE_NAME", getActionName(actionIndex));
        intent.putExtra("EXERCISE_PERCENT", played * 100 / (actionMillis * actions.size()) + "%");
        startActivity(intent);
    }

    private void completeProgram() {
        isPlaying = false;
        Intent intent = new Intent(this, ExerciseDoneActivity.class);
        intent.putExtra("CURRENT_PROGRAM", program);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // The receiver is set only when onCreate got past the program check, so an early finish
        // skips unregistering it.
        if (resumeReceiver != null) {
            unregisterReceiver(resumeReceiver);
            isPlaying = false;
        }
    }

    class ResumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while not paused are ignored, so the countdown is never
            // started twice.
            if (paused) {
                paused = false;
                runCountdown();
            }
        }
    }
}
