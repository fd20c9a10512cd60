/*
 * Static helpers for an Android app: posting work to the main thread or to a short-lived
 * background thread, reading /proc/cpuinfo, getting the app's version code and current process
 * name, and building a device identifier string. getIdenfier combines getImei, getMacAddr and
 * getAndroidID. Each of those reaches system services through getApplication, which returns
 * bbase.app(), so that application must be available before they are called. The main-thread
 * Handler is created when the class loads and is shared by both runOnMainThread methods.
 */
package com.daltedex.business.func.appsflyer;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.business.bbase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private static Handler handlerMainThread = new Handler(Looper.getMainLooper());

    /**
     * Used only to make worker thread names differ. Random ints can repeat, so names are not
     * guaranteed unique.
     */
    private static Random randomSeed = new Random();

    public static String createRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static void runOnMainThread(Runnable runnable) {
        handlerMainThread.post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delay) {
        handlerMainThread.postDelayed(runnable, delay);
    }

    /**
     * Each call starts a new HandlerThread and runs the runnable once on it. It then quits the
     * looper so the thread ends instead of idling.
     */
    public static void createWorkerThreadDo(final Runnable runnable){
        final HandlerThread handlerthread = new HandlerThread("workerthread" + randomSeed.nextInt());
        handlerthread.start();
        Handler handler = new Handler(handlerthread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                handlerthread.quit();
            }
        });
    }

    /**
     * Copies the file line by line and puts back the newline that readLine strips. On IOException
     * it returns whatever was read so far, which may be an empty string.
     */
    public static String getCpuInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            bufferedReader.close();
            fileReader.close();
        } catch (IOException e) {
        }
        return stringBuilder.toString();
    }

    /**
     * Returns this package's versionCode, or 0 if the package lookup throws NameNotFoundException.
     */
    public static int getVersion(Context context) {
        int version = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Four cases. IMEI "123" and MAC "aa" give "123##aa". With no IMEI but a MAC, the MAC takes
     * the IMEI's place and the Android ID is appended: "aa##<androidId>". With an IMEI but no MAC,
     * the result is "123##<androidId>". With neither, the Android ID alone is used, or a fresh
     * random UUID that changes on every call.
     */
    public static String getIdenfier() {
        String imei = getImei();
        String macAddress = getMacAddr();

        Log.d(TAG, "imei: " + imei + " macAddress: " + macAddress);

        boolean imeiEmpty = TextUtils.isEmpty(imei);
        boolean macEmpty = TextUtils.isEmpty(macAddress);

        if (imeiEmpty || macEmpty) {
            if (imeiEmpty) {
                imei = macEmpty ? "" : macAddress;
            }

            // The Android ID is read only when the IMEI or the MAC is missing.
            String androidId = getAndroidID();
            if (TextUtils.isEmpty(imei)) {
                if(!TextUtils.isEmpty(androidId)) {
                    imei = androidId;
                } else {
                    imei = createRandomUUID();
                }
            } else {
                // imei is non-empty in this branch, so the concatenation side of the condition is
                // the one taken.
                imei = TextUtils.isEmpty(imei) ? imei : imei + "##" + androidId;
            }
        } else {
            imei += ("##" + macAddress);
        }

        return imei;
    }

    /**
     * Returns null if reading the secure setting throws.
     */
    public static String getAndroidID() {
        String androidID = null;
        try {
            androidID = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidID;
    }

    public static Application getApplicationContext() {
        return getApplication();
    }

    public static Application getApplication() {
        return bbase.app();
    }

    /**
     * Returns "" when the telephony call throws SecurityException, for example when the
     * phone-state permission is missing.
     */
    public static String getImei() {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {

        }
        return imei;
    }

    public static String getMacAddr() {
        WifiManager wifiManager = (WifiManager) getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();

        // "" when there is no connection info; otherwise whatever WifiInfo reports as the MAC.
        return info != null ? info.getMacAddress() : "";
    }

    /**
     * Finds the running-process entry whose pid matches this process and removes the package name
     * from its name. The main process therefore yields "", and a process named "<package>:remote"
     * yields ":remote". Returns "" if no entry matches or the list is null.
     */
    public static String getProcessName(Context ctx) {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processInfoList = mActivityManager.getRunningAppProcesses();
        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {

                if (appProcess != null) {
                    try {
                        if (appProcess.pid == pid) {
                            processName = appProcess.processName;
                            if (processName != null) {
                                processName = processName.replace(ctx.getPackageName(), "");
                            }
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return processName;
    }
}
