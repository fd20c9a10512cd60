/*
 * Bound service that exposes the polling entry points through an IProcessMain binder and, while
 * alive, tracks screen and call state in two flags. pollingAction runs the shared poll and does
 * the same day-of-month work as ProcessMainReceiver. It then calls pollingActionByDay, which sends
 * one referrer-update broadcast per calendar date to this app's own package. onCreate registers
 * the listeners and onDestroy removes them.
 */
package daltedex.sevenmins.sport.bbase;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.presentation.sdk.PresentationSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProcessMainService extends Service {

    /**
     * Set true on the first user-present event after the screen turns on or off, and cleared again
     * by each screen on or off event.
     */
    private boolean isAcceptUserPresent;
    /**
     * True while no call is ringing or active; starts true because no call state has been seen
     * yet.
     */
    private boolean isIdle = true;
    private TelephonyManager mTelephonyManager;
    public static final String TAG = "PRESENT";
    public static final String TAG_HANGUP = "HANGUP";

    private BroadcastReceiver mBatInfoReceiver;

    private boolean hasReadPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Registered only when READ_PHONE_STATE is granted; ringing and off-hook both mark the line
     * busy, and idle clears that.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    bbase.log(TAG_HANGUP, "CALL_STATE -> IDLE");
                    if (!isIdle) {
                        isIdle = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    bbase.log(TAG_HANGUP, "CALL_STATE -> RINGING");
                    isIdle = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    bbase.log(TAG_HANGUP, "CALL_STATE -> OFFHOOK");
                    isIdle = false;
                    break;
            }
        }
    };

    private static void configVIPGPJS() {
    }

    /**
     * Called once from onCreate. The receiver is registered on the application context, and
     * unregisterReceiver must use that same context to remove it.
     */
    private void keepReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                configVIPGPJS();

                bbase.loge("onReceive -->" + action);
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    isAcceptUserPresent = false;
                    bbase.loge("ACTION_SCREEN_ON");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    isAcceptUserPresent = false;
                    bbase.loge("ACTION_SCREEN_OFF");
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    bbase.log(TAG, "user present");
                    if (!isAcceptUserPresent) {
                        isAcceptUserPresent = true;
                    }
                }
            }
        };

        getApplicationContext().registerReceiver(mBatInfoReceiver, filter);

        // Call tracking is optional: without the permission, or if listening throws, only the
        // screen receiver is active and isIdle stays true.
        try {
            if (hasReadPhoneStatePermission()) {
                if (null == mTelephonyManager) {
                    mTelephonyManager = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
                }
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the field after unregistering, so a second call does nothing instead of unregistering
     * twice.
     */
    private void unregisterReceiver() {

        if (null != mBatInfoReceiver) {
            getApplicationContext().unregisterReceiver(mBatInfoReceiver);
            mBatInfoReceiver = null;
        }
    }

    /**
     * Both methods synchronize on this stub, so concurrent binder calls run one at a time;
     * pollingAction's nested call to pollingActionByDay reenters the same lock, which Java allows.
     */
    private final IProcessMain.Stub mServiceBinder = new IProcessMain.Stub() {
        @Override
        public synchronized void pollingAction() throws RemoteException {
            BBasePolling.bbasePollingAction();
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DATE);
            // Shares the noah_ref_day and polling_day keys with ProcessMainReceiver, so whichever
            // path runs first on a given day does the daily work.
            if (SharePreUtils.getInstance().getInt("noah_ref_day", -1) != day) {
                SharePreUtils.getInstance().putInt("noah_ref_day", day);
                bbase.logs("noah_ref_day -> " + day);
                try {
                    if (bbase.account().getInit().isPresentation()) {
                        PresentationSdk.dailyUpdate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    int polling = SharePreUtils.getInstance().getInt("polling_day", 0);
                    polling += 1;
                    SharePreUtils.getInstance().putInt("polling_day", polling);
                    FirebaseAnalytics.getInstance(bbase.app()).setUserProperty("polling_day", "" + polling);
                    bbase.usage().record("polling_day", "" + polling);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pollingActionByDay();
        }

        @Override
        public synchronized void pollingActionByDay() throws RemoteException {
            String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // Uses its own key, separate from BBasePolling's polling_everyday, so this broadcast
            // is not tied to the 20:30 threshold. The date is written only after sendBroadcast
            // returns, so a throw leaves the next poll to retry.
            if (!SharePreUtils.getInstance().getString("bbase_polling_action_by_day", "00000000").equals(currentDate)) {
                Intent intent = new Intent();
                intent.setAction("com.daltedex.bbase.UPDATE_REFERRER_BROADCAST");
                // Limiting the intent to this package keeps the broadcast inside the app, where
                // UpdateURLReceiver handles this action.
                intent.setPackage(bbase.app().getPackageName());
                bbase.app().sendBroadcast(intent);
                SharePreUtils.getInstance().setStringValue("bbase_polling_action_by_day", currentDate);
                bbase.loge("pollingActionByDay in aidl");
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return mServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        keepReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the screen receiver and stops call-state updates; LISTEN_NONE detaches the
        // listener attached in keepReceiver.
        unregisterReceiver();
        if (null != mTelephonyManager) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
