/*
 * Keeps the time left in remaining, updated on each tick, and builds a new CountDownTimer from it
 * on start and resume; pause cancels the timer, and cancel does the same without telling the
 * listener.
 */
package daltedex.sevenmins.sport.utils;

import android.os.CountDownTimer;

/** A countdown that can be paused and resumed where it stopped; mode is the caller's phase. */
public class ActionCountdown {

    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();

        void onStart();

        void onResume();

        void onPause();
    }

    private final long interval;
    private final TickListener listener;
    private long remaining;
    private CountDownTimer timer;

    public ActionCountdown(int mode, long millisInFuture, long interval, TickListener listener) {
        this.remaining = millisInFuture;
        this.interval = interval;
        this.listener = listener;
    }

    public void start() {
        // Drops any running timer first so two never tick at once; counts from remaining, not from
        // the original length.
        cancel();
        run();
        listener.onStart();
    }

    public void pause() {
        if (timer != null) {
            cancel();
            listener.onPause();
        }
    }

    public void resume() {
        // Runs only when paused with time left; after onFinish remaining is 0, so nothing happens.
        if (timer == null && remaining > 0) {
            run();
            listener.onResume();
        }
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void run() {
        timer = new CountDownTimer(remaining, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Time is saved only on ticks, so a pause between ticks resumes from the last
                // reported value.
                remaining = millisUntilFinished;
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                remaining = 0;
                timer = null;
                listener.onFinish();
            }
        };
        timer.start();
    }
}
