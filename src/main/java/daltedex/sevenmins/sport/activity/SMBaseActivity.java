/*
 * Builds each screen's content view around the subclass layout, choosing the wrapper and the
 * status bar treatment from the mode the subclass returns. In onCreate, the init hook runs first,
 * then getStatusBarMode picks a branch and getLayoutId is inflated into it. Colour modes stack an
 * optional placeholder and title view above the content in a vertical LinearLayout. Transparent
 * modes overlay an optional shadow on the content in a FrameLayout. The titleView field is set
 * only during onCreate, in the title view mode, and getTitleView depends on that having happened.
 */
package daltedex.sevenmins.sport.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.annotation.ColorInt;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daltedex.business.base.BBaseActivity;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.ui.widget.SMTitleView;
import daltedex.sevenmins.sport.utils.ActivityUtils;
import daltedex.sevenmins.sport.utils.StatusBarUtils;

public abstract class SMBaseActivity extends BBaseActivity {

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before getStatusBarMode and getLayoutId are read, so a subclass can set up any
        // state those two methods depend on here.
        init();

        StatusBarMode statusBarMode = getStatusBarMode();
        if (statusBarMode == StatusBarMode.COLOR_STATUS_BAR ||
                statusBarMode == StatusBarMode.COLOR_STATUS_BAR_WITH_TITLE_VIEW) {
            // applyColorStatusBar is called before the layout is inflated, so its placeholder and
            // title view are added first and sit above the content in this vertical stack.
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            setContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            applyColorStatusBar(statusBarMode, linearLayout);

            linearLayout.addView(LayoutInflater.from(this).inflate(getLayoutId(), null),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

        } else if (statusBarMode == StatusBarMode.TRANSPARENT_STATUS ||
                statusBarMode == StatusBarMode.TRANSPARENT_STATUS_WITH_SHADOW) {

            FrameLayout frameLayout = new FrameLayout(this);
            setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Content is added before applyTransparentStatusBar, so the shadow view is added later
            // and is drawn on top of the content in the FrameLayout.
            frameLayout.addView(LayoutInflater.from(this).inflate(getLayoutId(), null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            applyTransparentStatusBar(statusBarMode, frameLayout);

        } else if (statusBarMode == StatusBarMode.NO_STATUS_BAR) {
            // Android requires window features to be requested before any content is set, which is
            // why this comes ahead of setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(getLayoutId());
        } else {
            // Reached for NORMAL and also for a null mode, because every == test above is false
            // for null.
            setContentView(getLayoutId());
        }
    }

    /**
     * On Lollipop and later the bar is tinted directly with no extra view. On KitKat a placeholder
     * is used instead, and below KitKat the bar is left alone. The title view is still added at
     * any API level. The mode is checked again, so a call with any other mode does nothing.
     */
    private void applyColorStatusBar(StatusBarMode statusBarMode, LinearLayout child) {
        if (statusBarMode == StatusBarMode.COLOR_STATUS_BAR ||
                statusBarMode == StatusBarMode.COLOR_STATUS_BAR_WITH_TITLE_VIEW) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtils.setStatusBarColor(this, getStatusBarColor());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StatusBarUtils.setTranslucentStatus(this);

                // KitKat cannot tint the status bar, so a colored view of its height fills the space
                View statusBarPlaceView = new View(this);
                statusBarPlaceView.setBackgroundColor(getStatusBarColor());
                LinearLayout.LayoutParams placeViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        StatusBarUtils.getStatusBarHeight(this));
                child.addView(statusBarPlaceView, placeViewLayoutParams);
            }
            if (statusBarMode == StatusBarMode.COLOR_STATUS_BAR_WITH_TITLE_VIEW) {
                // This is the only assignment of titleView; its left button closes the activity.
                titleView = new SMTitleView(this);
                titleView.setLeftBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                child.addView(titleView, layoutParams);
            }
        }
    }

    /**
     * Makes the status bar transparent on Lollipop and later and translucent on KitKat; the shadow
     * view is added only when the mode asks for it and the API is at least KitKat.
     */
    private void applyTransparentStatusBar(StatusBarMode statusBarMode, FrameLayout child) {
        if (statusBarMode == StatusBarMode.TRANSPARENT_STATUS ||
                statusBarMode == StatusBarMode.TRANSPARENT_STATUS_WITH_SHADOW) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtils.setTransparentStatusBar(getWindow());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StatusBarUtils.setTranslucentStatus(this);
            }
            if (statusBarMode == StatusBarMode.TRANSPARENT_STATUS_WITH_SHADOW &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Shadow overlay drawn on top of the content under the status bar
                View statusBarShadowView = new View(this);
                statusBarShadowView.setBackgroundColor(getStatusBarShadowColor());
                ViewGroup.LayoutParams placeViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        StatusBarUtils.getStatusBarHeight(this));
                child.addView(statusBarShadowView, placeViewLayoutParams);
            }
        }
    }

    protected abstract StatusBarMode getStatusBarMode();

    /**
     * Default tint for the colour modes; subclasses override this to change both the Lollipop tint
     * and the KitKat placeholder colour.
     */
    protected @ColorInt
    int getStatusBarColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    protected @ColorInt
    int getStatusBarShadowColor(){
        return getResources().getColor(R.color.sm_translucent_statusBar_shadow);
    }

    /**
     * Empty by default; subclasses override it to run code before the content view is built.
     */
    protected void init() {

    }

    protected @LayoutRes
    abstract int getLayoutId();

    protected Activity getActivity2() {
        return this;
    }


    /**
     * Stays null unless onCreate ran with COLOR_STATUS_BAR_WITH_TITLE_VIEW.
     */
    private SMTitleView titleView;

    /**
     * Throws IllegalStateException for every other mode. In the title view mode it still returns
     * null if called before onCreate has built the view.
     */
    protected SMTitleView getTitleView() {
        if (getStatusBarMode() == StatusBarMode.COLOR_STATUS_BAR_WITH_TITLE_VIEW) {
            return titleView;
        }
        throw new IllegalStateException("not initialize with title view");
    }

    protected void showToast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls finishAfterTransition only when ActivityUtils.isFinishingOrDestroyed returns false for
     * this activity.
     */
    protected void finishAfterTransitionIfNeeded() {
        if (!ActivityUtils.isFinishingOrDestroyed(this)) {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * NORMAL and any mode not tested in onCreate fall through to a plain setContentView, and
     * NO_STATUS_BAR also makes the window fullscreen.
     */
    public enum StatusBarMode {
        NORMAL, COLOR_STATUS_BAR, COLOR_STATUS_BAR_WITH_TITLE_VIEW,
        TRANSPARENT_STATUS, TRANSPARENT_STATUS_WITH_SHADOW, NO_STATUS_BAR
    }
}
