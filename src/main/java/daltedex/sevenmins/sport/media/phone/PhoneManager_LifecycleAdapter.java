/*
 * Routes lifecycle events to the PhoneManager given to the constructor. ON_RESUME calls onResume,
 * ON_PAUSE calls onPause and ON_DESTROY calls onDestroy, and any other event is ignored. When a
 * logger is supplied, each call runs only if the logger approves it, which keeps one method from
 * running twice for a single event.
 */
package daltedex.sevenmins.sport.media.phone;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class PhoneManager_LifecycleAdapter implements GeneratedAdapter {

    final PhoneManager a;

    PhoneManager_LifecycleAdapter(PhoneManager ma) {
        this.a = ma;
    }

    @Override
    public void callMethods(LifecycleOwner provider, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // PhoneManager has no ON_ANY methods, so the ON_ANY pass returns at once and only the
        // specific-event pass does work.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                this.a.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                this.a.onPause();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                this.a.onDestroy();
            }
            return;
        }
    }
}
