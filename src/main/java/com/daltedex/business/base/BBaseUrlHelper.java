/*
 * Normalizes the referrer string that YWManager reports for the application into one of a fixed
 * set of codes, and lets callers test whether that code is the default one.
 */
package com.daltedex.business.base;

import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.tark.yw.YWManager;

public class BBaseUrlHelper {
    public final static String BBASE_URL_T0 = "0";
    public final static String BBASE_URL_T1 = "1";
    public final static String BBASE_URL_T2 = "2";
    public final static String BBASE_URL_T3 = "3";
    public final static String BBASE_URL_T4 = "4";
    public final static String BBASE_URL_T5 = "5";
    public final static String BBASE_URL_T100 = "100";

    /**
     * The referrer is read again on each call, with no caching. Null or empty maps to "0", an
     * exact "0" to "5" is returned unchanged, and anything else, such as "7" or " 1", becomes
     * "100".
     */
    public static String getBBaseUrl() {
        String topic = YWManager.getInst().getReferrer(bbase.app());
        if (TextUtils.isEmpty(topic)) {
            topic = BBASE_URL_T0;
        } else if (topic.equals(BBASE_URL_T0)) {
            topic = BBASE_URL_T0;
        } else if (topic.equals(BBASE_URL_T1)) {
            topic = BBASE_URL_T1;
        } else if (topic.equals(BBASE_URL_T2)) {
            topic = BBASE_URL_T2;
        } else if (topic.equals(BBASE_URL_T3)) {
            topic = BBASE_URL_T3;
        } else if (topic.equals(BBASE_URL_T4)) {
            topic = BBASE_URL_T4;
        } else if (topic.equals(BBASE_URL_T5)) {
            topic = BBASE_URL_T5;
        } else {
            topic = BBASE_URL_T100;
        }
        return topic;
    }

    /**
     * Returns true only when the referrer was null, empty or exactly "0". A normalized "100" gives
     * false.
     */
    public static boolean isNormalUrl() {
        return getBBaseUrl().equals(BBASE_URL_T0);
    }
}
