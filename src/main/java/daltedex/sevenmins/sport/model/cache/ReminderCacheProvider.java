/*
 * Holds one lazily created instance whose ConcurrentHashMap is keyed by reminder p_id; callers
 * read and write the map from getCache directly.
 */
package daltedex.sevenmins.sport.model.cache;

import android.content.Context;

import daltedex.sevenmins.sport.database.reminder.SMReminder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of habit reminders by p_id, cleared when the alarms are reset.
 */
public class ReminderCacheProvider {

    private static volatile ReminderCacheProvider instance;

    private final Map<String, SMReminder> cache = new ConcurrentHashMap<>();

    private ReminderCacheProvider() {
    }

    public static ReminderCacheProvider getInstance(Context context) {
        // Double-checked locking: because the field is volatile, the unlocked check sees a fully
        // built instance, and the second check stops two threads from creating two.
        if (instance == null) {
            synchronized (ReminderCacheProvider.class) {
                if (instance == null) {
                    instance = new ReminderCacheProvider();
                }
            }
        }
        return instance;
    }

    public Map<String, SMReminder> getCache() {
        return cache;
    }
}
