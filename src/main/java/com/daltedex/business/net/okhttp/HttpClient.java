/*
 * Wraps one OkHttpClient with 10-second connect and read timeouts behind a lazily created
 * singleton. get turns a parameter map into a query string, and post serializes any object to a
 * JSON body. Both build the request through buildRequest, which adds an auth_token cookie when a
 * token is given. Calls run asynchronously, and getCallBack forwards the outcome to
 * HttpClientCallback, which re-posts it to the main thread.
 */
package com.daltedex.business.net.okhttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient mClient;

    private static HttpClient sInst;

    private HttpClient() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * A null value adds nothing for its key; any other value is written with toString() and no
     * escaping.
     */
    private void appendParam(StringBuilder sb, String key, Object value) {
        if (sb == null || value == null) return;
        sb.append("&");
        sb.append(key);
        sb.append("=");
        sb.append(value);
    }

    private Request buildRequest(String url, Map<String, Object> params, RequestBody body, String userToken) {
        Request.Builder builder = new Request.Builder();
        // When params are present, the generated string, which starts with '?' if non-empty, is
        // concatenated straight onto url.
        if (params != null) {
            builder.url(url + generateParams(params));
        } else {
            builder.url(url);
        }
        if (!TextUtils.isEmpty(userToken)) {
            builder.addHeader("Cookie", "auth_token=" + userToken);
        }
        // Without a body, the builder keeps its default GET method.
        if (body != null) {
            builder.post(body);
        }
        return builder.build();
    }

    /**
     * Example: entries a=1, b=null, c=x build "&a=1&c=x", and the leading '&' becomes '?', giving
     * "?a=1&c=x". An empty map or all-null values yield "". Key order follows the map's iteration
     * order.
     */
    private String generateParams(Map<String, Object> params) {
        StringBuilder params_sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            appendParam(params_sb, entry.getKey(), entry.getValue());
        }

        // the first "&" starts the query string
        if (params_sb.length() > 0) {
            params_sb.replace(0, 1, "?");
        }
        return params_sb.toString();
    }

    /**
     * Network failures go to notifyError. A 200 with a body has the body read as a string and
     * passed on; any other code closes the body and reports the code with null data.
     */
    private Callback getCallBack(final HttpClientCallback callBack) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    callBack.notifyError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callBack != null) {
                    int ret = response.code();
                    String respData = null;
                    if (ret == 200 && response.body() != null) {
                        respData = response.body().string();
                        try {
                            callBack.notifyResponse(ret, respData);
                        } catch (JsonSyntaxException e) {
                            callBack.notifyError(e);
                        }
                    } else {
                        if (response.body() != null) {
                            response.body().close();
                        }
                        callBack.notifyResponse(ret, respData);
                    }
                }
            }
        };
    }

    /**
     * Created on first use without synchronization; every later call returns the same client.
     */
    public static HttpClient getInstance() {
        if (sInst == null) {
            sInst = new HttpClient();
        }
        return sInst;
    }

    public void get(String url, Map<String, Object> params, String userToken, final HttpClientCallback callback) {
        // An empty url becomes an IllegalArgumentException on the callback's error path, and no
        // call is made.
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.notifyError(new IllegalArgumentException("Url is empty."));
            return;
        }
        Request request = buildRequest(url, params, null, userToken);
        mClient.newCall(request).enqueue(getCallBack(callback));
    }

    public void post(String url, Object obj, String authToken, final HttpClientCallback callback) {
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.notifyError(new IllegalArgumentException("Url is empty."));
            return;
        }
        // A new Gson serializes the whole obj on each call; the request becomes a POST because a
        // body is passed to buildRequest.
        String json = new Gson().toJson(obj);
        Request request = buildRequest(url, null,
                RequestBody.create(JSON, json), authToken);
        mClient.newCall(request).enqueue(getCallBack(callback));
    }
}
