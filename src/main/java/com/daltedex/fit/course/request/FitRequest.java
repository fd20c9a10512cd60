/*
 * Base for typed data requests: a Builder collects mode, category, url, locale, cache and retry
 * settings plus a callback, and a subclass's build turns them into a request whose settings have
 * no setters. Calling submit checks that url and locale are present, then hands the task made by
 * the subclass's createTask to the shared RequestManager. Cancelling only clears the callback and
 * raises a flag, so nothing here interrupts a task already handed over; the change is visible only
 * through isCancelled and getCallback.
 */
package com.daltedex.fit.course.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.daltedex.fit.FitManager;
import com.daltedex.fit.manager.RequestManager;
import com.daltedex.fit.util.LocaleFormatter;
import com.daltedex.fit.course.callback.ResponseCallback;

import java.util.Locale;

public abstract class FitRequest<V> {

    private RequestMode requestMode;

    private int tag;

    private DataCategory category;

    private String url;

    private int retryTimes;

    private boolean cancelled;

    private boolean skipCache;

    private boolean acceptStepResp;

    private boolean cacheable;

    private Locale locale;

    /**
     * Package-private and not final, so cancelRequest and clearCallback can drop it; getCallback
     * then returns null.
     */
    ResponseCallback<V> callback;

    /**
     * Copies every builder value once, so changing the builder afterwards does not affect this
     * request.
     */
    protected FitRequest(@NonNull Builder<V> builder) {
        this.tag = builder.tag;
        this.requestMode = builder.mode;
        this.category = builder.category;
        this.url = builder.url;
        this.retryTimes = builder.retryTimes;
        this.skipCache = builder.skipCache;
        this.cacheable = builder.cacheable;
        this.acceptStepResp = builder.acceptStepResp;
        this.callback = builder.callback;
        this.locale = builder.locale;
    }

    /**
     * validate runs first, so a missing url or locale throws IllegalStateException before any task
     * is created or queued.
     */
    public void submit() {
        validate();
        RequestManager.getInstance().submit(createTask());
    }

    protected void validate() throws IllegalStateException {
        String exceptionMsg = "";
        // Both values are required; an empty url string fails the same way as null.
        if (locale == null || TextUtils.isEmpty(url)) {
            exceptionMsg = "you must set url/locale or call builder.urlInjector().inject() before submit request";
        }
        if (!TextUtils.isEmpty(exceptionMsg)) {
            throw new IllegalStateException(exceptionMsg);
        }
    }

    protected abstract RequestTask createTask();

    @Deprecated
    public void cancel() {
        cancelRequest();
    }

    /**
     * Unlike clearCallback, this also sets the cancelled flag, so isCancelled turns true.
     */
    public void cancelRequest() {
        this.callback = null;
        this.cancelled = true;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getTag() {
        return tag;
    }

    public RequestMode getRequestMode() {
        return requestMode;
    }

    public DataCategory getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public boolean isSkipCache() {
        return skipCache;
    }

    public boolean isAcceptStepResp() {
        return acceptStepResp;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Formats the locale through LocaleFormatter; the locale is null until setLocale is called,
     * and validate enforces it only inside submit.
     */
    public String getLocaleString() {
        return LocaleFormatter.format(locale);
    }

    public ResponseCallback<V> getCallback() {
        return callback;
    }

    public enum RequestMode {
        AUTO, REMOTE, CACHE
    }

    /**
     * These category strings also prefix the cache ids that DataCategoryAux builds, so renaming
     * one changes the stored keys.
     */
    public enum DataCategory {
        COURSE("course"),
        DIV("div"),
        COURSE_DETAIL("course_detail");

        private String category;

        DataCategory(String category){
            this.category = category;
        }

        public String getCategory(){
            return this.category;
        }
    }

    public static abstract class Builder<V> {
        protected RequestMode mode = RequestMode.AUTO;
        protected int tag;
        protected DataCategory category;
        protected String url;
        protected int retryTimes;
        protected boolean skipCache;
        protected boolean acceptStepResp;
        protected boolean cacheable;
        protected Locale locale;
        protected ResponseCallback<V> callback;

        /**
         * Defaults are mode AUTO, tag 0, cache reads allowed and the result cacheable. retryTimes
         * and acceptStepResp are read from the FitManager config at construction, so that config
         * has to be available when a builder is created. url and locale start null and must be set
         * before submit.
         */
        public Builder(DataCategory category) {
            this.category = category;
            tag = 0;
            retryTimes = FitManager.getInstance().getConfig().getRemoteRequestRetryTimes();
            skipCache = false;
            cacheable = true;
            acceptStepResp = FitManager.getInstance().getConfig().isAcceptStepResp();
        }

        public Builder<V> setRequestMode(RequestMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder<V> setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public Builder<V> setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder<V> setAcceptStepResp(boolean acceptStepResp) {
            this.acceptStepResp = acceptStepResp;
            return this;
        }

        public Builder<V> setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public Builder<V> setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }

        public Builder<V> setSkipCache(boolean skipCache) {
            this.skipCache = skipCache;
            return this;
        }

        public Builder<V> setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder<V> setCallback(ResponseCallback<V> callback) {
            this.callback = callback;
            return this;
        }

        public abstract FitRequest<V> build();
    }
}
