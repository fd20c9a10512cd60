/*
 * Shows a short toast, from a text or a string resource, on the application context from
 * bbase.app(), so the caller does not need an activity.
 */
package daltedex.sevenmins.sport.refactoring.common.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.daltedex.business.bbase;

/**
 * Short toasts shown with the application context.
 */
public class ToastHelper {

    public static void show(String message) {
        Toast.makeText(bbase.app(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(@StringRes int resId) {
        Toast.makeText(bbase.app(), resId, Toast.LENGTH_SHORT).show();
    }
}
