package daltedex.sevenmins.sport.bbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import daltedex.sevenmins.sport.CApplication;

/**
 * Receives the once-a-day broadcast sent by ProcessMainService.pollingActionByDay and refreshes
 * the referrer.
 */
public class UpdateURLReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.daltedex.bbase.UPDATE_REFERRER_BROADCAST")) {
            CApplication.updateReferrer();
        }
    }
}
