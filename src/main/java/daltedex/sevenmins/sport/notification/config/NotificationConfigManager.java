/*
 * Keeps one shared instance that asks AbsService for the config matching the default locale's
 * string form. It stores the answer's data as Gson JSON in private SharedPreferences and answers
 * callbacks by reading back from that store. fetchConfig and getConfig share only the stored
 * string, so getConfig works before or without any fetch.
 */
package daltedex.sevenmins.sport.notification.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.business.bbase;
import com.google.gson.Gson;

import daltedex.sevenmins.sport.network.service.AbsServiceFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

/**
 * Fetches the notification config for the device language from the config server and keeps the
 * last one received, stored across launches.
 */
public class NotificationConfigManager {

    public interface ConfigCallback {
        /** config is null when nothing could be fetched and nothing was stored. */
        void onConfig(NotiConfig config);
    }

    private static final String TAG = "NotificationConfig";
    private static final String PREFS = "notification_config";
    private static final String KEY_CONFIG = "config";

    private static final NotificationConfigManager INSTANCE = new NotificationConfigManager();

    public static NotificationConfigManager getInstance() {
        return INSTANCE;
    }

    public void fetchConfig(Context context, final ConfigCallback callback) {
        // The application context is held so that the subscription, which can outlive the caller,
        // writes preferences without keeping the caller's context.
        final Context appContext = context.getApplicationContext();
        AbsServiceFactory.create().getNotiConfig(Locale.getDefault().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A response with null data leaves the earlier stored config in place rather
                    // than clearing it.
                    if (response.getData() != null) {
                        prefs(appContext).edit().putString(KEY_CONFIG, new Gson().toJson(response.getData())).apply();
                    }
                    notify(callback, appContext);
                }, error -> {
                    bbase.log(TAG, "fetch failed: " + error);
                    notify(callback, appContext);
                });
    }

    /** The last config received, or null. */
    public NotiConfig getConfig(Context context) {
        return NotiConfig.parse(prefs(context).getString(KEY_CONFIG, null));
    }

    private void notify(ConfigCallback callback, Context context) {
        if (callback != null) {
            callback.onConfig(getConfig(context));
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
