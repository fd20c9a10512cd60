/*
 * Checks one runtime permission; a null context gives false without checking, and otherwise only
 * PERMISSION_GRANTED counts.
 */
package daltedex.sevenmins.sport.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
