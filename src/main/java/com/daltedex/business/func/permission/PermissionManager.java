/*
 * On the first start at API 23 or above, collects the requested permissions that are not yet
 * granted, marks the ask as done, and requests the missing ones in one system dialog with
 * REQUEST_CODE. The user's answers arrive in the activity's onRequestPermissionsResult, not here.
 */
package com.daltedex.business.func.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.daltedex.business.utils.SharePreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions bbase uses, once, on the app's first start.
 */
public class PermissionManager {
    public static final String KEY_FIRST_START_ASKED = "permission_first_start_asked";
    public static final int REQUEST_CODE = 0x501;

    public void showDialogFirstStart(Activity activity, boolean phoneState, boolean writeStorage, boolean readStorage) {
        // Below API 23 permissions are granted at install, so the method returns without setting
        // the flag.
        if (Build.VERSION.SDK_INT < 23 || SharePreUtils.getInstance().getBoolean(KEY_FIRST_START_ASKED, false)) {
            return;
        }
        List<String> wanted = new ArrayList<>();
        if (phoneState) {
            wanted.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (writeStorage) {
            wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStorage) {
            wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // The flag is set before the request and even when nothing is missing, so a later call
        // never asks again, whatever the user answers.
        SharePreUtils.getInstance().putBoolean(KEY_FIRST_START_ASKED, true);
        if (!missing.isEmpty()) {
            // Only ungranted permissions are requested; when all are granted, no dialog appears.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
