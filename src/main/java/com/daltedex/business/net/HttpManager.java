/*
 * Wraps the shared okhttp HttpClient for two request styles. post builds an https URL from the
 * ServerLocator address and a relative path, attaches the token from TokenProvider and hands the
 * raw callback through. doRequestByGet sends to a caller-given URL without a token and adapts the
 * outcome to VolleyCallback.
 */
package com.daltedex.business.net;

import com.android.volley.VolleyError;
import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.net.okhttp.HttpClient;
import com.daltedex.business.net.okhttp.HttpClientCallback;
import com.daltedex.tark.serverlocating.ServerLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * bbase's requests: posts go to a path on the located server with the user's token; gets take a
 * full URL.
 */
public class HttpManager {

    public void post(String path, Map<String, Object> params, HttpClientCallback callback) {
        String url = "https://" + ServerLocator.getServerAddress() + "/" + path;
        HttpClient.getInstance().post(url, params, TokenProvider.getToken(bbase.app()), callback);
    }

    public void doRequestByGet(String url, HashMap<String, String> params, final VolleyCallback callback) {
        // Gets carry no token; the string params are copied into an Object map for the client.
        HttpClient.getInstance().get(url, new HashMap<String, Object>(params), null, new HttpClientCallback() {
            @Override
            public void onResponse(int responseCode, String responseString) {
                // Only 200 counts as success; any other code, other 2xx included, becomes a
                // VolleyError carrying "HTTP <code>".
                if (responseCode == 200) {
                    callback.onSuccess(new DaltedexResult(responseCode, responseString));
                } else {
                    callback.onError(new VolleyError("HTTP " + responseCode));
                }
            }

            @Override
            public void onError(Exception exception) {
                callback.onError(new VolleyError(exception));
            }
        });
    }
}
