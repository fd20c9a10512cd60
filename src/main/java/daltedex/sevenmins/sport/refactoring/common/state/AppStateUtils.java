/*
 * Answers two questions about the app's own process, using the platform's services and keeping no
 * state. isAppForeground looks through the running processes for the one named after the package
 * and reports whether it is in the foreground. getVersionCode reads the installed package's
 * version code, and each method falls back to false or 0 when the platform gives no answer.
 */
package daltedex.sevenmins.sport.refactoring.common.state;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Facts about the running app: whether it is in the foreground and its version code.
 */
public class AppStateUtils {

    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must equal the package name exactly, so a second process of the app
            // whose name has a suffix never matches.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The package of the calling context is always installed, so this fallback of 0 is
            // only reached if the platform cannot find it.
            return 0;
        }
    }
}
