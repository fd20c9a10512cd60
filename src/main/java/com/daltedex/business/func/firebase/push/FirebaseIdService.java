/*
 * Saves the refreshed Firebase Instance ID token under "firebase_token" whenever it changes. It
 * logs only that a refresh happened, not the token itself.
 */
package com.daltedex.business.func.firebase.push;

import android.util.Log;

import com.daltedex.business.utils.SharePreUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Overwrites any earlier stored token.
        SharePreUtils.getInstance().putString("firebase_token", refreshedToken);
        Log.w("B-BASE", "FirebaseToken" + "->" + "refreshed");
    }
}
