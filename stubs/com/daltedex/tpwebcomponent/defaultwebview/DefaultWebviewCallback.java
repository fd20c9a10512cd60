// Stand-in for the unavailable web component: events of its in-app web view.
package com.daltedex.tpwebcomponent.defaultwebview;

import android.webkit.WebView;

public interface DefaultWebviewCallback {
    void onOpened(DefaultWebviewActivity activity, WebView webView);

    void onWebPageFinished(String url, long milliseconds);

    void onLoaded();

    void onWebviewPaused();

    void onWebviewResume();

    void onWebviewDestroyed();
}
