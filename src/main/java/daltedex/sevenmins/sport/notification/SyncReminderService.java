/*
 * Resyncs reminder alarms in the background. start() sends an intent carrying the sync action and
 * the caller's parameter. onGetIntent then clears the reminder cache, asks ReminderNotifier to
 * reset the alarms and records the parameter as a usage event. The service can also be bound, and
 * its binder hands out this service instance.
 */
package daltedex.sevenmins.sport.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.compat.service.core.CompatIntentService;
import com.compat.service.core.ServiceStarter;
import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.model.cache.ReminderCacheProvider;

public class SyncReminderService extends CompatIntentService {

    private static final String ACTION_SYNC_REMINDER = "daltedex.sevenmins.action.sync_reminder";

    private static final String EXTRA_ACTION = "daltedex.sevenmins.arg_action";

    /**
     * Lets a bound client in the same process reach the service object directly.
     */
    public class LocalBinder extends Binder {
        public SyncReminderService getService() {
            return SyncReminderService.this;
        }
    }

    private LocalBinder binder = new LocalBinder();
    public SyncReminderService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onGetIntent(Intent intent) {
        // Intents without an action are dropped before the extra is read, so the usage record also
        // depends on the action.
        if (intent == null || TextUtils.isEmpty(intent.getAction()) )
            return;
        if (intent.getAction().equals(ACTION_SYNC_REMINDER)) {
            // Clearing comes first, so any cache reads during the reset start from an empty cache.
            ReminderCacheProvider.getInstance(getApplicationContext()).getCache().clear();
            ReminderNotifier.resetAlarms(getApplicationContext());
        }
        // Recorded for any intent carrying the extra, whatever its action, after the sync step
        // above.
        if (intent.hasExtra(EXTRA_ACTION)) {
            String param = intent.getStringExtra(EXTRA_ACTION);
            bbase.usage().record("PUSH_LOCAL_DATETIME_RESET", param);
        }
        super.onGetIntent(intent);
    }

    public static void start(Context context, String param) {
        Intent intent = new Intent(context, SyncReminderService.class);
        intent.setAction(ACTION_SYNC_REMINDER);
        intent.putExtra(EXTRA_ACTION, param);
        ServiceStarter.getInstance().startService(context, SyncReminderService.class, intent);
    }
}
