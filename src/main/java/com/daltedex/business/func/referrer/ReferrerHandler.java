/*
 * Uploads a stored referrer value to the server once a token is available. handle records the
 * value and keeps it in localReferrer. It then uploads at once if TokenProvider already reports a
 * token; otherwise it leaves mTokenListener registered with the Activator, so that uploadAction
 * runs when a token arrives.
 */
package com.daltedex.business.func.referrer;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.net.okhttp.HttpClientCallback;
import com.daltedex.business.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ReferrerHandler {
    /**
     * Shared with uploadAction, which reads it at send time instead of taking it as a parameter.
     */
    public static String localReferrer;

    private static Activator.OnTokenAvailable mTokenListener = new Activator.OnTokenAvailable() {
        @Override
        public void onTokenAvailable(String s) {
            uploadAction();
        }
    };

    //如果读取本地存储的推广渠道标签不为空，就上传给服务器
    public static void handle(Context context, String referrerFromLocalStorage) {

        // Null or empty input returns before anything is recorded or registered.
        if (TextUtils.isEmpty(referrerFromLocalStorage)) return;

        localReferrer = referrerFromLocalStorage;

        bbase.usage().record("/COMMERCIAL/REFERRER/", referrerFromLocalStorage);

        Activator activator = Activator.getInstance(bbase.app());
        activator.registerActivateListener(mTokenListener);

        // With a token already present, the listener is removed and dropped, so the upload happens
        // here instead of on a later token event.
        if (TokenProvider.checkToken(bbase.app())) {
            activator.unregisterActivateListener(mTokenListener);
            mTokenListener = null;
            bbase.logw("ReferrerHandler Check token pass and requestAllAd");
            uploadAction();
        }
    }

    private static void uploadAction(){
        Map<String, Object> map = new HashMap<>();
        map.put("referrer", localReferrer);

        // onError does nothing. onResponse records the current token and a timestamp formatted as
        // yyyy-MM-dd HH:mm:ss, without looking at the response code or body.
        bbase.http().post("referrer/upload", map, new HttpClientCallback() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onResponse(int responseCode, String responseString) {
                Map<String, Object> info = new HashMap<>();
                info.put("cur_token", TokenProvider.getToken(bbase.app()));
                info.put("time", Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
                bbase.usage().record("referrer_local_receiver", info);
            }
        });
    }
}
