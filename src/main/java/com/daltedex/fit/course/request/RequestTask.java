/*
 * Drives one request through start, cache and fetch on the worker thread. Subclasses say how to
 * read the answer from the cache and which cache row it uses. run uses the request's mode, the
 * cache's validity and the retry count to decide which responses to send. Fetched data is never
 * handed over directly: the fetch fills the cache and loadCache reads it back.
 */
package com.daltedex.fit.course.request;

import android.os.Handler;
import android.os.Looper;

import com.daltedex.fit.FitCourseManager;
import com.daltedex.fit.course.callback.ResponseCallback;
import com.daltedex.fit.error.FitError;

/**
 * Answers a request from the cache, the course server, or both, as its RequestMode says. Runs on
 * RequestManager's worker; every callback is posted to the main thread.
 */
public abstract class RequestTask<V> implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final FitRequest<V> request;

    protected RequestTask(FitRequest<V> request) {
        this.request = request;
    }

    /** The answer built from what is cached now, or null when the cache cannot answer. */
    protected abstract V loadCache();

    /** The api key of the cache row that this request reads and fills. */
    protected abstract String getCacheApi();

    @Override
    public void run() {
        post(() -> {
            ResponseCallback<V> callback = request.getCallback();
            if (callback != null) {
                callback.onFitRequestStart();
            }
        });
        FitCourseManager manager = FitCourseManager.getInstance();
        FitRequest.RequestMode mode = request.getRequestMode();
        // Skipping the cache, or REMOTE mode, leaves cached null, so the task neither answers from
        // the cache nor falls back to it when the fetch fails.
        V cached = request.isSkipCache() || mode == FitRequest.RequestMode.REMOTE ? null : loadCache();

        if (mode == FitRequest.RequestMode.CACHE) {
            // CACHE mode ends here whether or not anything was cached; a miss is a failed, final
            // response.
            respond(cached, FitError.create(cached != null), FitResponse.Source.CACHE, true, false);
            return;
        }
        if (cached != null) {
            if (manager.isCacheValid(getCacheApi(), request.getLocaleString())) {
                respond(cached, FitError.create(true), FitResponse.Source.CACHE, true, false);
                return;
            }
            if (request.isAcceptStepResp()) {
                // A stale cache is shown as a step response while the fetch still runs.
                respond(cached, FitError.create(true), FitResponse.Source.CACHE, false, true);
            }
        }

        FitError error = FitError.create(false);
        // With retryTimes 2 there are at most three fetches, and a cancel stops further attempts.
        for (int attempt = 0; attempt <= request.getRetryTimes() && !request.isCancelled(); attempt++) {
            error = manager.fetch(request.getUrl(), request.getLocaleString(), getCacheApi(), request.isCacheable());
            // Any known server code is a real answer, so only failures with the unknown code are
            // retried.
            if (error.isSuccessful() || error.getServerCode() != FitError.DEFAULT_UNKNOWN_CODE) {
                break;
            }
        }
        if (error.isSuccessful()) {
            V data = loadCache();
            if (data == null) {
                FitError missing = FitError.create(false);
                missing.setHttpCode(error.getHttpCode());
                missing.setMsg("not found");
                respond(null, missing, FitResponse.Source.REMOTE, false, false);
            } else {
                // The response is final when the fetch did not change the cached data.
                respond(data, error, FitResponse.Source.REMOTE, !manager.isLastFetchChanged(), false);
            }
        } else {
            // On failure the stale cache, if there is one, is sent with the fetch's error.
            respond(cached, error, cached != null ? FitResponse.Source.CACHE : FitResponse.Source.REMOTE, false, false);
        }
    }

    private void respond(V data, FitError error, FitResponse.Source source, boolean isFinal, boolean step) {
        FitResponse<V> response = new FitResponse<>(data, error, source, isFinal);
        post(() -> {
            ResponseCallback<V> callback = request.getCallback();
            // This is checked on the main thread when the post runs, so a cancel made after
            // posting still drops the response.
            if (callback == null || request.isCancelled()) {
                return;
            }
            if (step) {
                callback.onFitStepResponse(response);
            } else {
                callback.onFitResponse(response);
            }
        });
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
