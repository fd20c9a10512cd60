package daltedex.sevenmins.sport.bbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.business.func.referrer.ReferrerHandler;

import daltedex.sevenmins.sport.CApplication;

/**
 * Receives the once-a-day broadcast sent by ProcessMainService.pollingActionByDay and refreshes
 * the referrer, or hands on the one that TestActivity's change-URL dialog picked.
 */
public class UpdateURLReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.daltedex.bbase.UPDATE_REFERRER_BROADCAST")) {
            if (intent.hasExtra("referrer")) {
                ReferrerHandler.handle(context, intent.getStringExtra("referrer"));
            } else {
                CApplication.updateReferrer();
            }
        }
    }
}
