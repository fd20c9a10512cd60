package daltedex.sevenmins.sport.utils;

import android.os.SystemClock;

/** Lets a click through only when the interval has passed since the last one let through. */
public class ClickThrottle {

    private final long interval;
    private long lastClickTime;

    public ClickThrottle(long interval) {
        this.interval = interval;
    }

    public boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
