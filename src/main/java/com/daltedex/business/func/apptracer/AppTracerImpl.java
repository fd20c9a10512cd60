/*
 * Singleton tracer that records activity usage through bbase.usage(). registerInstance builds the
 * instance with double-checked locking on a volatile field and hands it to bbase.Ext. register
 * attaches one lazily created BBaseActivityLifecycleCallback to the Application, and that callback
 * reports page resume, pause and jump events through bbase.tracer(). Page durations come from
 * pairing traceResume and tracePause by page name. Foreground and background state is read from
 * the callback's top activity.
 */
package com.daltedex.business.func.apptracer;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import com.daltedex.business.bbase;

import java.util.HashMap;
import java.util.Map;

public class AppTracerImpl implements AppTracerManager {

    private BBaseActivityLifecycleCallback mBBaseActivityLifecycleCallback;

    /**
     * Maps a page name to its last resume time in milliseconds. Pages are keyed by name, so a
     * second resume of the same name overwrites the earlier start.
     */
    private Map<String, Long> pageTraceMap = new ArrayMap<>();

    /**
     * Jump events are dropped until recordPageJump(true) is called.
     */
    private boolean recordPageJump = false;

    private static final String KEY_ACTIVITY_USAGE = "bbase_activity_usage";

    private static final String KEY_ACTIVITY_JUMP = "bbase_activity_jump";

    private AppTracerImpl() {
    }

    private static volatile AppTracerImpl instance = null;

    private static final Object lock = new Object();

    public static void registerInstance(){
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppTracerImpl();
                }
            }
        }
        // Runs on every call, including when the instance already existed.
        bbase.Ext.setAppTracerManager(instance);
    }

    @Override
    public void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(getActivityLifecycleCallback());
        }
    }

    @Override
    public void unregister(Application application) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(getActivityLifecycleCallback());
        }
    }

    /**
     * Created once and reused, so unregister removes the very object that register added.
     */
    private BBaseActivityLifecycleCallback getActivityLifecycleCallback() {
        if (mBBaseActivityLifecycleCallback == null) {
            mBBaseActivityLifecycleCallback = new BBaseActivityLifecycleCallback();
        }
        return mBBaseActivityLifecycleCallback;
    }

    @Override
    public void doTest(String message) {

    }

    @Override
    public void init() {
    }

    @Override
    public void create() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isApplicationInForeground() {
        //注意，这个方法与生命周期回调同步一致，可能存在小段的延遲
        return getActivityLifecycleCallback().getTopActivity() != null;
    }

    @Override
    public boolean isApplicationInBackground() {
        // Both queries read the same top-activity field, so they always return opposite values.
        return getActivityLifecycleCallback().getTopActivity() == null;
    }

    /**
     * 页面跳转统计
     * @param fromPage
     * @param toPage
     */
    @Override
    public void traceActivityJump(String fromPage,String toPage){
        if(recordPageJump) {
            Map<String, Object> data = new HashMap<>();
            data.put("from", fromPage);
            data.put("to", toPage);
            bbase.usage().record(KEY_ACTIVITY_JUMP, data);
        }
    }

    /**
     * 页面进入退出统计
     * @param pageName
     */
    @Override
    public void traceResume(String pageName) {
        pageTraceMap.put(pageName, System.currentTimeMillis());
    }

    @Override
    public void tracePause(String pageName) {
        long endTime = System.currentTimeMillis();
        // The start time comes from the matching traceResume. The entry is not removed, so it
        // stays until the next resume of that name.
        long startTime = pageTraceMap.get(pageName);
        // For example, a resume at 1000 and a pause at 4500 give a duration of 3500 ms.
        long duration = endTime - startTime;

        Map<String, Object> data = new HashMap<>();
        data.put("page_name", pageName);
        data.put("start_time", startTime);
        data.put("end_time", endTime);
        data.put("duration", duration);
        bbase.usage().record(KEY_ACTIVITY_USAGE, data);

    }

    public void recordPageJump(boolean isRecord){
        recordPageJump = isRecord;
    }

}
