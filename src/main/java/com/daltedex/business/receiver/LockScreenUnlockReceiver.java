/*
 * Receiver that, for any intent it gets, logs a warning and records a LOCK_SCREEN_OPEN usage event
 * with value 1; the intent's action is not checked.
 */
package com.daltedex.business.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.bbase;

/**
 * Description: 监听手机屏幕打开的广播
 */

public class LockScreenUnlockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        bbase.logw("LockScreenUnlockReceiver msg");
        bbase.usage().record("LOCK_SCREEN_OPEN", 1);
    }
}
