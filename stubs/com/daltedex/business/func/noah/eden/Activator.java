// Stand-in for the unavailable noah "eden" activation SDK. No activation server is reachable,
// so activate() issues a local random token, keeps it and tells the registered listeners.
package com.daltedex.business.func.noah.eden;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Activator {
    private static final String PREF = "eden_activation";
    private static final String KEY_TOKEN = "token";
    private static Activator sInstance;

    public interface OnTokenAvailable {
        void onTokenAvailable(String token);
    }

    private final Context mContext;
    private final List<OnTokenAvailable> mListeners = new ArrayList<>();
    private boolean mActivating;

    private Activator(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Activator getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new Activator(context);
        }
        return sInstance;
    }

    static String readToken(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }

    public synchronized void registerActivateListener(OnTokenAvailable listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterActivateListener(OnTokenAvailable listener) {
        mListeners.remove(listener);
    }

    public boolean isActivating() {
        return mActivating;
    }

    public void activate() {
        String token;
        List<OnTokenAvailable> listeners;
        synchronized (this) {
            mActivating = true;
            token = readToken(mContext);
            if (TextUtils.isEmpty(token)) {
                token = UUID.randomUUID().toString().replace("-", "");
                SharedPreferences prefs = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            mActivating = false;
            listeners = new ArrayList<>(mListeners);
        }
        for (OnTokenAvailable listener : listeners) {
            listener.onTokenAvailable(token);
        }
    }
}
