/*
 * Callback base whose notify methods hop onto the main thread before calling onResponse or
 * onError, so subclasses handle results on the UI thread.
 */
package com.daltedex.business.net.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class HttpClientCallback<T> {

    /**
     * Reads T from the subclass's generic superclass. This only works when the subclass names a
     * type argument, since a raw subclass yields a plain Class and the cast fails.
     */
    public Type getResponseType() {
        Type superClass = getClass().getGenericSuperclass();
        return ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    public void notifyError(final Exception exception) {
        // A new Handler on the main Looper is made for each notification.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                onError(exception);
            }
        });
    }

    protected void notifyResponse(final int responseCode, final String responseData) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                onResponse(responseCode, responseData);
            }
        });
    }

    public abstract void onResponse(int responseCode, String responseString);

    public abstract void onError(Exception exception);
}
