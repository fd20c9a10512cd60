/*
 * Sends usage events into two channels: a record passed to f.a with the server URL and token
 * added, and an in-app broadcast carrying the path and value. A single lazily built instance reads
 * both enable flags and the usage type from the account config when it is first created. The
 * record overloads feed both channels, while recordByType (with a caller-given type) and
 * recordNoFireBase feed only the f.a channel. Numeric and boolean values become strings before
 * they reach either channel.
 */
package com.daltedex.business.func.noah.usage;

import android.content.Intent;

import com.daltedex.business.base.BBaseUrlHelper;
import com.daltedex.business.bbase;
import com.daltedex.business.func.firebase.FirebaseBBaseHelper;
import com.daltedex.business.func.firebase.SerializableMap;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.usage.f;

import java.util.HashMap;
import java.util.Map;

public class UsageDataCollector {

    /**
     * Type sent with every record and broadcast except the recordByType ones; set once in init and
     * not changed afterwards.
     */
    private String mUsageType;
    /**
     * Static gates for the two channels. init overwrites both from the account config when the
     * single instance is built, so a setter call made before the first getInstance is lost, and
     * one made after it holds.
     */
    private static boolean sFirebaseLogEnable;
    private static boolean sUsageLogEnable;

    private UsageDataCollector() {
        init();
    }

    private void firebaseRecord(String path, String value) {
        if (sFirebaseLogEnable) {
            sendUsageRecordBroadcast(mUsageType, path, value, null);
        }
    }

    private void firebaseRecord(String path, Map<String, Object> value) {
        if (sFirebaseLogEnable) {
            sendUsageRecordBroadcast(mUsageType, path, null, value);
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance and run init only once.
     */
    public static synchronized UsageDataCollector getInstance() {
        if (sIns == null) {
            sIns = new UsageDataCollector();
        }

        return sIns;
    }

    private static UsageDataCollector sIns;

    private void init() {

        sUsageLogEnable = bbase.account().getInit().isUsage();
        sFirebaseLogEnable = bbase.account().getInit().isFirebase();

        // With no configured type, the package name is used with every dot replaced by an
        // underscore, e.g. com.example.app becomes com_example_app.
        mUsageType = bbase.account().getUsage().getUsage_type();
        if (mUsageType == null) {
            mUsageType = bbase.app().getPackageName().replace(".", "_");
        }
        bbase.logi("UsageType : " + mUsageType);

        // Hands a UsageAssist built on the application context to f.a here, before any record call
        // can reach f.
        f.a(new UsageAssist(bbase.app().getApplicationContext()));
    }

    private void sendUsageRecordBroadcast(String usageType, String path, String stringValue, Map<String, Object> mapValue) {
        Intent intent = new Intent();
        intent.setAction("com.daltedex.bbase.USAGE_RECORD_BROADCAST");
        intent.putExtra("f_type", usageType);
        // The extra carries the path after processFirebaseKey, while the warning log below shows
        // it unprocessed.
        intent.putExtra("f_path", FirebaseBBaseHelper.processFirebaseKey(path));
        if (stringValue != null) intent.putExtra("f_string_value", stringValue);
        // If wrapping the map fails, the error is only printed and the broadcast still goes out
        // without the f_map_value extra.
        if (mapValue != null) {
            try {
                SerializableMap serializableMap = new SerializableMap();
                serializableMap.setMap(mapValue);
                intent.putExtra("f_map_value", serializableMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Restricting the intent to this app's own package limits delivery to receivers inside the
        // app.
        intent.setPackage(bbase.app().getPackageName());
        bbase.app().sendBroadcast(intent);

        bbase.logi("********************************************");
        bbase.logw("sendUsageRecordBroadcast->" + "type:" + usageType + "<>" + "path:" + path);
        bbase.logi("firebase->" + "key:" + FirebaseBBaseHelper.processFirebaseKey(path) + "<>" + "value:" + stringValue);
        bbase.logi("mapvalue->" + mapValue);
        bbase.logi("********************************************");
    }

    public static void setFirebaseLogEnable(boolean enable) {
        sFirebaseLogEnable = enable;
    }

    public static void setUsageLogEnable(boolean enable) {
        sUsageLogEnable = enable;
    }

    /**
     * Builds a fresh map with the server URL, the current token and the value under record, then
     * hands it with mUsageType and the path to f.a.
     */
    private void usageRecord(String path, String value) {
        if (sUsageLogEnable) {
            Map<String, Object> keyValues = new HashMap<>();

            keyValues.put("bbase_url", BBaseUrlHelper.getBBaseUrl());

            keyValues.put("bbase_token", TokenProvider.getToken(bbase.app()));

            keyValues.put("record", value);

            f.a(mUsageType, path, keyValues);
        }
    }

    /**
     * Adds bbase_url and bbase_token to the caller's map in place, overwriting any entries with
     * those keys, so the map must be mutable and the caller sees the additions.
     */
    private void usageRecord(String path, Map<String, Object> values) {
        if (sUsageLogEnable) {
            values.put("bbase_url", BBaseUrlHelper.getBBaseUrl());

            values.put("bbase_token", TokenProvider.getToken(bbase.app()));

            f.a(mUsageType, path, values);
        }
    }

    /**
     * Same as the string usageRecord, but it uses the caller's type instead of mUsageType and
     * stores the value under single_key rather than record.
     */
    private void usageRecordByType(String type, String path, String value) {
        if (sUsageLogEnable) {
            Map<String, Object> keyValues = new HashMap<>();

            keyValues.put("bbase_url", BBaseUrlHelper.getBBaseUrl());

            keyValues.put("bbase_token", TokenProvider.getToken(bbase.app()));

            keyValues.put("single_key", value);

            f.a(type, path, keyValues);
        }
    }

    private void usageRecordByType(String type, String path, Map<String, Object> values) {
        if (sUsageLogEnable) {
            values.put("bbase_url", BBaseUrlHelper.getBBaseUrl());

            values.put("bbase_token", TokenProvider.getToken(bbase.app()));

            f.a(type, path, values);
        }
    }

    /**
     * Numbers go through String.valueOf, so 3 becomes "3" and 1.5f becomes "1.5".
     */
    public void record(String path, double value) {
        record(path, String.valueOf(value));
    }

    public void record(String path, float value) {
        record(path, String.valueOf(value));
    }

    public void record(String path, int value) {
        record(path, String.valueOf(value));
    }

    public void record(String path, long value) {
        record(path, String.valueOf(value));
    }

    /**
     * Each channel has its own try block, so an exception in the first does not stop the
     * broadcast.
     */
    public void record(String path, String value) {
        bbase.log("abc", path + "   " + value);
        try {
            usageRecord(path, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            firebaseRecord(path, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There are no try blocks here, so an exception from either channel reaches the caller, and
     * one from usageRecord skips the broadcast. When the usage flag is on, usageRecord has already
     * added bbase_url and bbase_token to the map, so the broadcast carries them too.
     */
    public void record(String path, Map<String, Object> value) {
        usageRecord(path, value);
        firebaseRecord(path, value);
    }

    public void record(String path, boolean value) {
        record(path, String.valueOf(value));
    }

    public void recordByType(String type, String path, double value) {
        recordByType(type, path, String.valueOf(value));
    }

    public void recordByType(String type, String path, float value) {
        recordByType(type, path, String.valueOf(value));
    }

    public void recordByType(String type, String path, int value) {
        recordByType(type, path, String.valueOf(value));
    }

    public void recordByType(String type, String path, long value) {
        recordByType(type, path, String.valueOf(value));
    }

    /**
     * Only the f.a channel is used; typed records are never broadcast.
     */
    public void recordByType(String type, String path, String value) {
        try {
            usageRecordByType(type, path, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordByType(String type, String path, Map<String, Object> value) {
        try {
            usageRecordByType(type, path, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordByType(String type, String path, boolean value) {
        recordByType(type, path, String.valueOf(value));
    }

    public void recordNoFireBase(String path, double value) {
        recordNoFireBase(path, String.valueOf(value));
    }

    public void recordNoFireBase(String path, float value) {
        recordNoFireBase(path, String.valueOf(value));
    }

    public void recordNoFireBase(String path, int value) {
        recordNoFireBase(path, String.valueOf(value));
    }

    public void recordNoFireBase(String path, long value) {
        recordNoFireBase(path, String.valueOf(value));
    }

    /**
     * Unlike record, exceptions from usageRecord are not caught here.
     */
    public void recordNoFireBase(String path, String value) {
        bbase.logi("recordNoFireBase->path : " + path + " value : " + value);
        usageRecord(path, value);
    }

    public void recordNoFireBase(String path, Map<String, Object> value) {
        bbase.logi("recordNoFireBase->path : " + path + " value : " + value);
        usageRecord(path, value);
    }

    public void recordNoFireBase(String path, boolean value) {
        recordNoFireBase(path, String.valueOf(value));
    }

    public void send() {
        f.a(true);
    }
}
