/*
 * Window-level helpers for the status bar: reading its height from the platform dimension,
 * coloring it, making it transparent with content drawn beneath, toggling dark icons, and sizing a
 * shadow view to match. setupStatusBarShadow combines the transparent setup with the height
 * lookup.
 */
package daltedex.sevenmins.sport.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        // The height comes from the framework's status_bar_height dimension; the result is 0 when
        // that resource is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // A translucent status bar ignores setStatusBarColor, and the window paints the bar
        // background only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Content is laid out under a fully transparent status bar. */
    public static void setTransparentStatusBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Lets the layout extend under the status bar while keeping insets stable as the system
        // bars change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons when lightMode is true. */
    public static void setStatusBarLightMode(Window window, boolean lightMode) {
        View decor = window.getDecorView();
        // Starts from the current flags so that only the light-bar bit changes and any layout
        // flags already set survive.
        int flags = decor.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Makes the status bar transparent and sizes the shadow view to its height. */
    public static void setupStatusBarShadow(View shadowView, Activity activity) {
        setTransparentStatusBar(activity.getWindow());
        if (shadowView != null) {
            // Expects the view to already have layout params, as a view inflated into a parent
            // does.
            ViewGroup.LayoutParams lp = shadowView.getLayoutParams();
            lp.height = getStatusBarHeight(activity);
            shadowView.setLayoutParams(lp);
        }
    }
}
