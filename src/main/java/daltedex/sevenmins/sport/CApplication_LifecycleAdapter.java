/*
 * Forwards lifecycle events to the application: ON_START calls onAppForeground, ON_STOP calls
 * onAppBackground, and the onAny pass and all other events do nothing.
 */
package daltedex.sevenmins.sport;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class CApplication_LifecycleAdapter implements GeneratedAdapter {

    final CApplication application;

    CApplication_LifecycleAdapter(CApplication application) {
        this.application = application;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                       boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is given, it must approve the call, which keeps the same method from
            // running twice in one dispatch; with no logger the call always goes ahead.
            if (!hasLogger || logger.approveCall("onAppForeground", 1)) {
                application.onAppForeground();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onAppBackground", 1)) {
                application.onAppBackground();
            }
        }
    }
}
