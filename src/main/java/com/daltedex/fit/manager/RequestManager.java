package com.daltedex.fit.manager;

import com.daltedex.fit.course.request.RequestTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs submitted request tasks one after another on a worker thread.
 */
public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void submit(RequestTask task) {
        executor.execute(task);
    }
}
