/*
 * Contract for the app tracer: lifecycle hooks, attaching to an Application's activity callbacks,
 * page resume, pause and jump tracing, and foreground or background queries.
 */
package com.daltedex.business.func.apptracer;

import android.app.Application;

public interface AppTracerManager {

    /**
     * 初始化相关的配置和服务
     */
    void init();

    void doTest(String message);

    void create();

    void destroy();

    void traceActivityJump(String fromPage,String toPage);

    void traceResume(String pageName);

    void tracePause(String pageName);

    void register(Application application);

    void unregister(Application application);

    boolean isApplicationInForeground();

    boolean isApplicationInBackground();
}
