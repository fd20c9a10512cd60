/*
 * Full-screen web page activity built on DefaultWebviewActivity. It exposes a JavaScript bridge
 * named presentationWebview, records a page view with its launch source, and listens on EventBus,
 * registering in onCreate and unregistering in onDestroy. Back presses go to the page's
 * onPressBack function once the page has enabled its back handler and the network is available;
 * otherwise they go through the WebView history and then to the default. Closing through finish()
 * also launches MainActivity, while event-driven closes call super.finish() and skip that.
 */
package daltedex.sevenmins.sport.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.daltedex.business.bbase;
import com.daltedex.tpwebcomponent.defaultwebview.DefaultWebviewActivity;

import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.event.CommonEvent;
import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;
import daltedex.sevenmins.sport.utils.ActivityUtils;
import daltedex.sevenmins.sport.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FitWebviewActivity extends DefaultWebviewActivity {
    public static final String EXTRA_FROM = "EXTRA_FROM";

    private static final String TAG = FitWebviewActivity.class.getSimpleName();
    private boolean backHandlerEnabled = false;

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the window's content is set, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        getWebView().addJavascriptInterface(new PresentationBridge(this), "presentationWebview");
        // Fixing the zoom at 100 keeps the system font-size setting from scaling the page text.
        getWebView().getSettings().setTextZoom(100);
        setTitleBarVisible(false);
        EventBus.getDefault().register(this);

        String from = "";
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, so from can be null here; the
            // equalsIgnoreCase check below then returns false.
            from = getIntent().getStringExtra(EXTRA_FROM);
        }
        bbase.usage().record("FIT_WEBVIEW_PV", from);

        if ("OPERATION_HOME_ITEM".equalsIgnoreCase(from)) {
            PreferenceStore.getInstance().putBoolean("has_participate_in_operation", true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Let the page handle back itself once it has asked for it
        if (NetworkUtils.isNetworkAvailable(FitWebviewActivity.this) && getWebView() != null
                && backHandlerEnabled) {
            getWebView().loadUrl("javascript:onPressBack()");
        } else if (getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Any close routed through this override opens MainActivity first; the event handlers call
        // super.finish() to close without it.
        MainActivity.launch(this, -1, null);
        super.finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebviewChangedEvent(CommonEvent event) {
        // Events are dropped once ActivityUtils reports the activity as no longer alive.
        if (!ActivityUtils.isActivityAlive((Activity) this)) {
            return;
        }

        if (event == CommonEvent.webviewRefresh) {
            if (getWebView() != null) {
                getWebView().reload();
            }
        } else if (event == CommonEvent.webviewFinish) {
            // Calling super.finish bypasses the override above, so MainActivity is not launched.
            super.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWebviewEvent(FitWebviewEvent event) {
        if (!ActivityUtils.isActivityAlive((Activity) this)) {
            return;
        }

        if (event == FitWebviewEvent.BackPressed) {
            // Calling super skips this class's onBackPressed, so the page's onPressBack is not
            // invoked again.
            super.onBackPressed();
        } else if (event == FitWebviewEvent.IsEnableBackHandler) {
            // Nothing here resets the flag, so the page receives back presses for the rest of the
            // activity's life whenever the network is available.
            backHandlerEnabled = true;
        } else if (event == FitWebviewEvent.Finish) {
            super.finish();
        } else if (event == FitWebviewEvent.RefreshWebView) {
            if (getWebView() != null) {
                getWebView().reload();
            }
        }
    }

    public enum FitWebviewEvent {
        /**
         * These events are posted on EventBus and handled on the main thread by
         * onReceiveWebviewEvent.
         */
        IsEnableBackHandler, BackPressed, Finish, RefreshWebView
    }
}
