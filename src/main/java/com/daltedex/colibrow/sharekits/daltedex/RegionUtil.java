package com.daltedex.colibrow.sharekits.daltedex;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Finds the device's server region from the network operator code first and the locale second, and
 * builds region-specific URLs.
 */
public class RegionUtil {

    /**
     * These tags keep the country in upper case, for example "zh-CN", so comparisons against them
     * must ignore case.
     */
    public static final String chineseLocaleTag = Locale.CHINA.toString().replace("_", "-");

    public static final String usLocaleTag = Locale.US.toString().replace("_", "-");
    /**
     * Mcc of networks in Europe.
     */
    public static final String[] nonDomesticMccs = new String[]{"232", // Austria
            "206", // Belgium
            "284", // Bulgaria
            "280", // Cyprus
            "219", // Croatia
            "230", // Czech Republic
            "238", // Denmark
            "248", // Estonia
            "244", // Finland
            "208", // France
            "262", // Germany
            "202", // Greece
            "216", // Hungary
            "272", // Ireland
            "222", // Italy
            "247", // Latvia
            "246", // Lithuania
            "270", // Luxembourg
            "278", // Malta
            "204", // Netherlands
            "260", // Poland
            "268", // Portugal
            "226", // Romania
            "231", // Slovakia
            "293", // Slovenia
            "214", // Spain
            "240", // Sweden
            "234", // UK
            "235", // UK
            "250", // Russia
            "257", // Belarus
            "255"}; // Ukraine

    /**
     * Mcc that indicates user is on networks in South-eastern Asia.
     */
    public static final String[] apMccs = new String[]{"452", // Vietnam
            "457", // Laos
            "456", // Cambodia
            "520", // Thailand
            "414", // Burma
            "502", // Malaysia
            "525", // Singapore
            "510", // Indonesia
            "528", // Brunei Darussalam
            "515", // Philippines
            "514", // East Timor
            "404", // India
            "405", // India
            "466"}; // Taiwan

    static {
        // Binary search needs sorted arrays, so entries may be listed in any order. The sort runs
        // once, when the class loads.
        java.util.Arrays.sort(nonDomesticMccs);
        java.util.Arrays.sort(apMccs);
    }

    /*
     * bg-bg - Bulgarian / Bulgaria cs-cz - Czech / Czech Republic da-dk - Danish
     * / Denmark de-at - German / Austria de-de - German / Germany el-cy - Greek
     * / Cyprus el-gr - Greek / Greece en-gb - English / United Kingdom en-ie -
     * English / Ireland en-mt - English / Malta es-es - Spanish / Spain et-ee -
     * Estonian / Estonia fi-fi - Finnish / Finland fr-be - French / Belgium
     * fr-fr - French / France fr-lu - French / Luxembourg ga-ie - Irish /
     * Ireland hr-hr - Croatian / Croatia hu-hu - Hungarish / Hungary it-it -
     * Italian / Italy lt-lt - Lithuanian / Lithuania lv-lv - Latvian / Latvia
     * mt-mt - Maltese / Malta nl-be - Dutch / Belgium nl-nl - Dutch /
     * Netherlands pl-pl - Polish / Poland pt-pt - Portuguese / Portugal ro-ro -
     * Romanian / Romania ru-ru - Russian / Russia sk-sk - Slovak / Slovakia
     * sl-si - Slovene / Slovenia sv-se - Swedish / Sweden ca-es - Catalan /
     * Spain be-by - Belarusian/ Belarus uk-ua - Ukrainian/ Ukraine
     */
    public static final String[] euLocaleTags = new String[]{"de-at", "fr-be", "nl-be", "bg-bg", "el-cy",
            "hr-hr", "cs-cz", "da-dk", "et-ee", "fi-fi", "fr-fr", "de-de", "el-gr", "hu-hu", "en-ie", "ga-ie",
            "it-it", "lv-lv", "lt-lt", "fr-lu", "de-lu", "en-mt", "mt-mt", "nl-nl", "pl-pl", "pt-pt", "ro-ro",
            "sk-sk", "sl-si", "ca-es", "es-es", "sv-se", "en-gb", "ru-ru", "be-by", "uk-ua"};

    /*
     * th-th - Thai/Thailand vi-vn - Vietnamese/Vietnam zh-tw - Traditional /
     * Taiwan km-kh Cambodia lo-la Laos my-mm Myanmar ms-my Malay/Malaysia
     * en-sg/zh-sg- English/Singapore
     */
    public static final String[] apLocaleTags = new String[]{"vi-vn", "lo-la", "km-kh", "th-th", "my-mm",
            "ms-my", "en-sg", "zh-sg", "in-id", "ms-bn", "en-ph", "en-in", "hi-in", "zh-tw"};

    static {

        // Besides being sorted, these tables must hold lower-case tags only, because lookups use
        // the lower-cased device tag.
        java.util.Arrays.sort(euLocaleTags);
        java.util.Arrays.sort(apLocaleTags);
    }

    /**
     * Starts as UNKNOWN (0). After getRegion has run once it is never 0 again, so detection
     * happens only on the first call.
     */
    private static int cachedRegion = ServerRegion.UNKNOWN.getRegion();

    /**
     * Detects the user's region on the first call and caches it; falls back
     * to GLOBAL when neither the SIM nor the locale tells the region.
     */
    public static int getRegion(Context context) {
        if (cachedRegion == ServerRegion.UNKNOWN.getRegion()) {
            cachedRegion = detectRegionFromSim(context);
        }

        if (cachedRegion == ServerRegion.UNKNOWN.getRegion()) {
            cachedRegion = detectRegionFromLocale(context);
        }

        // Reached only when the locale tag is empty, since any non-empty tag maps to some region.
        if (cachedRegion == ServerRegion.UNKNOWN.getRegion()) {
            cachedRegion = ServerRegion.GLOBAL.getRegion();
        }
        return cachedRegion;
    }

    /**
     * Ids with no matching constant, such as 5 or -1, resolve to UNKNOWN rather than null.
     */
    public static ServerRegion getRegionById(int id) {
        for (ServerRegion region : ServerRegion.values()) {
            if (region.getRegion() == id) {
                return region;
            }
        }
        return ServerRegion.UNKNOWN;
    }

    public static String getCampaignUrl(Context context, int region) {
        String address = getRegionById(region).getCampaignAddress(context);
        if (!TextUtils.isEmpty(address)) {
            address = "http://" + address;
        }
        return address;
    }

    /**
     * The context must not be null. Returns an empty string when there is no telephony service.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null ? manager.getNetworkOperator() : "";
    }

    public static String getCdnUrl(Context context, int region) {
        String address = getRegionById(region).getImeDefaultCdnServerAddress(context);
        if (!TextUtils.isEmpty(address)) {
            address = "http://" + address;
        }
        return address;
    }

    public static String getLocaleTag(Context context) {
        String localeTag = "";
        String lang;
        String region;

        Resources resources = context.getResources();
        if (resources == null) {
            return localeTag;
        }

        Locale loc = resources.getConfiguration().locale;
        lang = loc.getLanguage();
        region = loc.getCountry();
        // For example, English in the United States gives "en-us". A locale with no country gives
        // "en-", which matches no table.
        localeTag = lang + "-" + region;
        return localeTag.toLowerCase();
    }

    private static int detectRegionFromSim(Context context) {
        int region = ServerRegion.UNKNOWN.getRegion();
        String operator = getNetworkOperator(context);

        // A valid code is 5 or 6 digits with no leading zero: a 3-digit MCC plus the network code.
        // An empty or malformed code leaves the region UNKNOWN, so the locale is tried next.
        if (!TextUtils.isEmpty(operator) && operator.matches("[1-9][0-9]+")
                && operator.length() >= 5
                && operator.length() <= 6) {

            // The first three digits of the operator code are the MCC.
            String mcc = operator.substring(0, 3);
            // "46001" gives CHINA, "23410" gives EU, "52001" gives AP and "310260" gives GLOBAL.
            // The European list is checked before the Asian one.
            if ("460".equals(mcc)) {
                region = ServerRegion.CHINA.getRegion();
            } else if (java.util.Arrays.binarySearch(nonDomesticMccs, mcc) < 0) {
                if (java.util.Arrays.binarySearch(apMccs, mcc) >= 0) {
                    region = ServerRegion.AP.getRegion();
                } else {
                    region = ServerRegion.GLOBAL.getRegion();
                }
            } else {
                region = ServerRegion.EU.getRegion();
            }
        }
        return region;
    }

    private static int detectRegionFromLocale(Context context) {
        // 0 is the UNKNOWN id. It is kept only when the locale tag is empty.
        int region = 0;
        String locale = getLocaleTag(context).toLowerCase();
        if (!TextUtils.isEmpty(locale)) {
            if (chineseLocaleTag.equalsIgnoreCase(locale)) {
                region = ServerRegion.CHINA.getRegion();
            } else if (java.util.Arrays.binarySearch(euLocaleTags, locale) >= 0) {
                region = ServerRegion.EU.getRegion();
            } else if (java.util.Arrays.binarySearch(apLocaleTags, locale) >= 0) {
                region = ServerRegion.AP.getRegion();
            } else {
                region = ServerRegion.GLOBAL.getRegion();
            }
        }
        return region;
    }

    public static boolean isNetworkAvailable(Context context) {
        return checkNetworkConnected(context);
    }

    /**
     * Any exception while querying, such as a missing permission or a null manager, is reported as
     * not connected.
     */
    private static boolean checkNetworkConnected(Context context) {
        boolean connection = false;
        NetworkInfo networkInfo;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            return connection;
        }
        connection = networkInfo != null && networkInfo.isConnected();
        return connection;
    }
}
