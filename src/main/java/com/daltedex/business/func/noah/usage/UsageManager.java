/*
 * Declares the usage calls the app makes: plain records, records under a chosen usage type,
 * records that skip the broadcast, ad-place events, an attribution event and two app-open reports.
 * The value overloads differ only in value type, and the implementation shown turns each value
 * into a string. The two open reports differ in throttling: the implementation sends
 * openActiveRecord at most once per two minutes and openActiveRecordByDay at most once per local
 * day after success.
 */
package com.daltedex.business.func.noah.usage;

import java.util.Map;

public interface UsageManager {

    /**
     * A bare event: recorded with the value true.
     */
    void record(String path);

    void record(String path, double value);

    void record(String path, float value);

    void record(String path, int value);

    void record(String path, long value);

    void record(String path, String value);

    void record(String path, Map<String, Object> value);

    void record(String path, boolean value);

    void recordByType(String usageType, String path, double value);

    void recordByType(String usageType, String path, float value);

    void recordByType(String usageType, String path, int value);

    void recordByType(String usageType, String path, long value);

    void recordByType(String usageType, String path, String value);

    void recordByType(String usageType, String path, Map<String, Object> value);

    void recordByType(String usageType, String path, boolean value);

    void recordNoFireBase(String path, double value);

    void recordNoFireBase(String path, float value);

    void recordNoFireBase(String path, int value);

    void recordNoFireBase(String path, long value);

    void recordNoFireBase(String path, String value);

    void recordNoFireBase(String path, Map<String, Object> value);

    void recordNoFireBase(String path, boolean value);

    void send();

    /**
     * Ad-place events: a page view of the place, a click on its ad, and an attribution event.
     */
    void recordADFeaturePv(int adPlace);

    void recordADClick(int adPlace);

    void recordForAppsflyer(String event);

    void openActiveRecord();

    void openActiveRecordByDay();

    void doTest();
}
