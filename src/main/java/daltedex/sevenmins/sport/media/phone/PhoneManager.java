/*
 * Forwards telephony call-state changes to a callback only while its lifecycle owner is resumed.
 * Resume registers a listener with the TelephonyManager, and pause and destroy unregister it. Both
 * directions first check READ_PHONE_STATE against the application context, while the system
 * service is taken from the stored context. The listener is created lazily and dropped on stop, so
 * each resume after a pause builds a fresh one.
 */
package daltedex.sevenmins.sport.media.phone;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.utils.PermissionUtils;

public class PhoneManager implements LifecycleObserver {
    private CallStateCallback callback;
    private Context context;
    private PhoneStateListener phoneStateListener;

    public PhoneManager(Context context, CallStateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        startCallListening();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        stopCallListening();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        stopCallListening();
    }

    private void startCallListening() {
        if (PermissionUtils.hasPermission(bbase.app(), Manifest.permission.READ_PHONE_STATE)) {
            // A second resume without a pause in between reuses the existing listener object
            // instead of creating another.
            if (phoneStateListener == null) {
                phoneStateListener = new PhoneStateListener() {

                    @Override
                    public void onCallStateChanged(int state, String number) {
                        super.onCallStateChanged(state, number);
                        // state is passed on unchanged as a TelephonyManager CALL_STATE_* value;
                        // the number argument is not forwarded, and a null callback drops the
                        // event.
                        if (PhoneManager.this.callback != null) {
                            PhoneManager.this.callback.onCallState(state);
                        }
                    }
                };
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    private void stopCallListening() {
        // If the permission is missing at this point, the listener is neither unregistered nor
        // cleared.
        if (PermissionUtils.hasPermission(bbase.app(), Manifest.permission.READ_PHONE_STATE)) {
            if (phoneStateListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
                // Cleared so the next resume creates a new listener, and so a destroy that follows
                // a pause does nothing.
                phoneStateListener = null;
            }
        }
    }

    public interface CallStateCallback {
        void onCallState(int state);
    }
}
