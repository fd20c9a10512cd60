/*
 * Checks the given permissions one by one and stops at the first one that is not granted. Asking
 * passes the names and the request code to the platform, which sends the user's answer to the
 * activity's permission result callback with that same code.
 */
package daltedex.sevenmins.sport.refactoring.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks for runtime permissions.
 */
public class PermissionHelper {

    /**
     * When no permissions are given, the loop does not run and the answer is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
