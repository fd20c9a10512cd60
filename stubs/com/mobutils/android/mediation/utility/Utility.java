// Stand-in for the unavailable mobutils ad-mediation SDK: its device helpers, read from the
// telephony service and the locale.
package com.mobutils.android.mediation.utility;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class Utility {
    /**
     * The network operator (MCC+MNC), or "" when there is none.
     */
    public static String getMncNetwork(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    public static String getLocale(Context context) {
        return Locale.getDefault().toString();
    }

    /**
     * The SIM country, else the locale's country, upper case.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }
}
