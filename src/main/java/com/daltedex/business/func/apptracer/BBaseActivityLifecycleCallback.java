/*
 * Activity lifecycle observer that counts live and started activities and remembers the most
 * recently started one as topActivity. It forwards resume, pause and jump events to bbase.tracer()
 * and usage work to bbase.usage(). The two counters are static and shared by all instances, while
 * topActivity and the name set belong to one instance.
 */
package com.daltedex.business.func.apptracer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.daltedex.business.bbase;

import java.util.HashSet;

public class BBaseActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Created minus destroyed activities, shared across instances.
     */
    private static int createAndDestroyCount = 0;

    /**
     * Started minus stopped activities. Going from 0 to 1 marks the app coming to the foreground.
     */
    private static int startAndStopCount = 0;

    private Activity topActivity;

    /**
     * Holds simple class names, so two live instances of one class share an entry, and destroying
     * either removes it.
     */
    private HashSet<String> createAndDestroySet = new HashSet<>();

    private void log(String method, String activityName) {
        if (bbase.isDebug()) {
            Log.i("LifecycleCallback", method + " " + activityName + " createAndDestroyCount: " + createAndDestroyCount);
            Log.i("LifecycleCallback", method + " " + activityName + " startAndStopCount: " + startAndStopCount);
            Log.i("LifecycleCallback", method + " " + activityName + " createAndDestroySet: " + createAndDestroySet.toString());
            Log.i("LifecycleCallback", method + " " + activityName + " TopActivity: " + (topActivity == null ? "null" : topActivity.getClass().getSimpleName()));
        }
    }

    Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createAndDestroyCount++;
        createAndDestroySet.add(activity.getClass().getSimpleName());

        log("onActivityCreated", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createAndDestroyCount--;
        createAndDestroySet.remove(activity.getClass().getSimpleName());

        log("onActivityDestroyed", activity.getClass().getSimpleName());

        try {
            // Each activity destroy triggers a usage send. Any exception is printed and ignored.
            bbase.usage().send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startAndStopCount++;
        // When activity A opens B, B's onStart comes before A's onStop, so B is already top by the
        // time A stops.
        topActivity = activity;

        log("onActivityStarted", activity.getClass().getSimpleName());

        if (startAndStopCount == 1) {
            bbase.log("LifecycleCallback", "onActivityStarted: app from background to foreground");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startAndStopCount--;
        // Top is cleared only when the stopping activity is the top instance itself.
        if (topActivity != null && topActivity == activity) {
            topActivity = null;
            bbase.log("LifecycleCallback", "onActivityStarted: app from foreground to background ");
        }

        log("onActivityStopped", activity.getClass().getSimpleName());

        // A non-null top here means another activity started before this one stopped. That is
        // recorded as a jump, for example A -> B.
        if (topActivity != null) {
            bbase.log("LifecycleCallback", "Activity jump: " + activity.getClass().getSimpleName() + " -> " + topActivity.getClass().getSimpleName());
            bbase.tracer().traceActivityJump(activity.getClass().getSimpleName(), topActivity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        bbase.tracer().tracePause(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        bbase.tracer().traceResume(activity.getClass().getSimpleName());

        try {
            // A usage active record is opened on every resume; failures are printed and ignored.
            bbase.usage().openActiveRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }


}
