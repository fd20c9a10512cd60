package daltedex.sevenmins.sport.webview;

import android.webkit.JavascriptInterface;

import org.greenrobot.eventbus.EventBus;

/**
 * The page's way back to the screen (window.presentationWebview): each call is posted as a
 * FitWebviewEvent, which the activity handles on the main thread.
 */
public class PresentationBridge {

    private final FitWebviewActivity activity;

    public PresentationBridge(FitWebviewActivity activity) {
        this.activity = activity;
    }

    /** From now on the page handles back itself (through its onPressBack()). */
    @JavascriptInterface
    public void enableBackHandler() {
        post(FitWebviewActivity.FitWebviewEvent.IsEnableBackHandler);
    }

    /** The page lets the screen go back. */
    @JavascriptInterface
    public void backPressed() {
        post(FitWebviewActivity.FitWebviewEvent.BackPressed);
    }

    @JavascriptInterface
    public void close() {
        post(FitWebviewActivity.FitWebviewEvent.Finish);
    }

    @JavascriptInterface
    public void refresh() {
        post(FitWebviewActivity.FitWebviewEvent.RefreshWebView);
    }

    private void post(FitWebviewActivity.FitWebviewEvent event) {
        if (!activity.isFinishing()) {
            EventBus.getDefault().post(event);
        }
    }
}
