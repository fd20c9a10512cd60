/*
 * Reads and writes booleans, ints and longs under string keys in one private SharedPreferences
 * file. The single instance is created through the holder class on the first getInstance call, and
 * every read or write looks the file up again through the application context. Writes use apply,
 * so the value is in memory at once and reaches the disk in the background, and a read right after
 * a put sees the new value.
 */
package daltedex.sevenmins.sport.refactoring.data.local.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.business.bbase;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class PreferenceStore {

    /**
     * Renaming the file would start a new, empty store, and every value saved so far would no
     * longer be read.
     */
    private static final String PREF_NAME = "sm_preference_store";

    private PreferenceStore() {
    }

    /**
     * The Holder class is loaded on this first call, so the instance is built then, once, under
     * the class loader's lock.
     */
    public static PreferenceStore getInstance() {
        return Holder.INSTANCE;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    /**
     * Asked of the current application each time; the platform keeps the file open.
     */
    private static SharedPreferences preferences() {
        return bbase.app().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static class Holder {
        private static final PreferenceStore INSTANCE = new PreferenceStore();
    }
}
