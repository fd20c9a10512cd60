package com.daltedex.coostep.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread; everything it posts can be cancelled together.
 */
public class MainThreadHandler {

    private final Handler handler;
    private final Object token = new Object();

    public MainThreadHandler() {
        this(Looper.getMainLooper());
    }

    public MainThreadHandler(Looper looper) {
        handler = new Handler(looper);
    }

    /** Runs at once when already on the handler's thread, else posts. */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public void post(Runnable runnable) {
        handler.postAtTime(runnable, token, android.os.SystemClock.uptimeMillis());
    }

    /** Drops pending work posted with the given token; null drops everything posted here. */
    public void cancel(Object postToken) {
        handler.removeCallbacksAndMessages(postToken == null ? token : postToken);
    }
}
