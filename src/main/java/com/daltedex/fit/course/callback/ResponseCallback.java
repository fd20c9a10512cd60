package com.daltedex.fit.course.callback;

import com.daltedex.fit.course.request.FitResponse;

/**
 * Called on the main thread: start, then any step (cached) responses, then one final response.
 */
public interface ResponseCallback<V> {
    void onFitRequestStart();

    void onFitStepResponse(FitResponse<V> response);

    void onFitResponse(FitResponse<V> response);
}
