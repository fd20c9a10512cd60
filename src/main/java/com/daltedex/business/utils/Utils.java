/*
 * Static helpers with no shared state. The version and identifier calls pass straight through to
 * AppUtils, and getFromAssets reads through the application that bbase returns.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daltedex.business.bbase;
import com.daltedex.business.func.appsflyer.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers: dates, version, network state, asset text and the device identifier.
 */
public class Utils {

    public static String transferLongToDate(String format, long millis) {
        // Locale.US keeps digits and month names fixed whatever the device locale; a new
        // SimpleDateFormat per call means that non-thread-safe class is never shared.
        return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
    }

    public static int getVersionCode(Context context) {
        return AppUtils.getVersion(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The whole text of an asset file, or null when it can't be read.
     */
    public static String getFromAssets(String fileName) {
        try (InputStream in = bbase.app().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks until end of stream, then decodes all bytes at once as UTF-8,
            // so a multibyte character split across chunks stays whole.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getIdentifier(Context context) {
        return AppUtils.getIdenfier();
    }
}
