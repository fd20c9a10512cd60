/*
 * Routes lifecycle events to the matching BillingWrapper methods: ON_CREATE, ON_START and
 * ON_DESTROY each call one method, and other events do nothing.
 */
package daltedex.sevenmins.sport.billing;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class BillingWrapper_LifecycleAdapter implements GeneratedAdapter {
    final BillingWrapper target;
    BillingWrapper_LifecycleAdapter(BillingWrapper object) {
        target = object;
    }
    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger helper) {
        boolean hasLogger = helper != null;
        // Calls with onAny set are ignored, since the wrapper has no any-event handler; with a
        // logger, a method runs only when approveCall accepts its name for call type 1, and
        // without one it always runs.
        if (!onAny) {
            if (event == Lifecycle.Event.ON_CREATE) {
                if (!hasLogger || helper.approveCall("onCreate", 1)) {
                    target.onCreate();
                }
            } else if (event == Lifecycle.Event.ON_START) {
                if (!hasLogger || helper.approveCall("onStart", 1)) {
                    target.onStart();
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                if (!hasLogger || helper.approveCall("onDestroy", 1)) {
                    target.onDestroy();
                }
            }
        }
    }
}
