package com.daltedex.fit.course.request;

import com.daltedex.fit.error.FitError;

/**
 * One answer to a FitRequest. final means the data is the same as what the cache already held,
 * so nothing new reached the screen.
 */
public class FitResponse<V> {

    public enum Source {
        CACHE, REMOTE
    }

    private V data;
    private FitError error;
    private Source source;
    private boolean isFinal;

    public FitResponse(V data, FitError error, Source source, boolean isFinal) {
        this.data = data;
        this.error = error;
        this.source = source;
        this.isFinal = isFinal;
    }

    public boolean isSuccess() {
        return error != null && error.isSuccessful();
    }

    public V getData() {
        return data;
    }

    public FitError getError() {
        return error;
    }

    public Source getSource() {
        return source;
    }

    public boolean isFromCache() {
        return source == Source.CACHE;
    }

    public boolean isFinal() {
        return isFinal;
    }
}
