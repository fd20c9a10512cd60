/*
 * Routes lifecycle events to a SoundManager: ON_CREATE calls init and ON_DESTROY calls onDestroy.
 * ON_ANY passes and all other events are ignored. When a logger is present, a call runs only if
 * the logger approves it, so one method isn't called twice for a single event.
 */
package daltedex.sevenmins.sport.media.sound;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class SoundManager_LifecycleAdapter implements GeneratedAdapter {

    final SoundManager a;

    SoundManager_LifecycleAdapter(SoundManager ma) {
        this.a = ma;
    }

    @Override
    public void callMethods(LifecycleOwner provider, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("init", 1)) {
                this.a.init();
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
