/*
 * Wraps one private SharedPreferences file, bbase_pref, behind a process-wide singleton tied to
 * the application context. Every put writes with apply(), so a read right after a put in the same
 * process sees the new value while the disk write may still be pending. The per-item boolean forms
 * build their key from a name and an id.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.business.bbase;

/**
 * The app's one preference store. The setXxxValue forms write the same keys the getters read.
 */
public class SharePreUtils {
    private static final String PREF_NAME = "bbase_pref";
    private static volatile SharePreUtils sInstance;
    private final Context mApp;
    private final SharedPreferences mPrefs;

    /**
     * Private, so instances come only from getInstance.
     */
    private SharePreUtils(Context app) {
        mApp = app;
        mPrefs = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreUtils getInstance() {
        return getInstance(bbase.app());
    }

    /**
     * The store of the running application.
     */
    public static SharePreUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        SharePreUtils instance = sInstance;
        // Double-checked locking on the volatile field: the unsynchronized read serves the common
        // case, and the second check inside the lock stops two threads from each building an
        // instance. An instance made for a different application context is replaced.
        if (instance == null || instance.mApp != app) {
            synchronized (SharePreUtils.class) {
                if (sInstance == null || sInstance.mApp != app) {
                    sInstance = new SharePreUtils(app);
                }
                instance = sInstance;
            }
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void setStringValue(String key, String value) {
        putString(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A flag kept per item: the key is the name joined with the item id.
     */
    public boolean getBooleanValue(String name, Object id, boolean defValue) {
        // Example: name "read" and id 42 give key "read_42"; a null id gives "read_null".
        return getBoolean(name + "_" + id, defValue);
    }

    public void setBooleanValue(String name, Object id, boolean value) {
        putBoolean(name + "_" + id, value);
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void removeKey(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
