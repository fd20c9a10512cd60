// Stand-in for the unavailable web component's in-app browser: a WebView screen that loads the
// given URL with the setting's title, JavaScript bridges and callbacks.
package com.daltedex.tpwebcomponent.defaultwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.tpwebcomponent.WebComponent;

import java.util.Map;

public class DefaultWebviewActivity extends Activity {
    public static final String EXTRA_URL = "url";

    private WebView mWebView;
    private DefaultWebviewCallback mCallback;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebComponent.IWebViewSetting setting = WebComponent.getInstance().getSetting();
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (setting != null) {
            setTitle(setting.getWebTitle());
            Map<String, Object> bridges = setting.getJsInterfacesMap();
            if (bridges != null) {
                for (Map.Entry<String, Object> entry : bridges.entrySet()) {
                    mWebView.addJavascriptInterface(entry.getValue(), entry.getKey());
                }
            }
            mCallback = setting.getCallback();
        }
        mWebView.setWebViewClient(new WebViewClient() {
            private long mStart;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStart = System.currentTimeMillis();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mCallback != null) {
                    mCallback.onWebPageFinished(url, System.currentTimeMillis() - mStart);
                    mCallback.onLoaded();
                }
            }
        });
        if (mCallback != null) {
            mCallback.onOpened(this, mWebView);
        }
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCallback != null) {
            mCallback.onWebviewResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCallback != null) {
            mCallback.onWebviewPaused();
        }
    }

    @Override
    protected void onDestroy() {
        if (mCallback != null) {
            mCallback.onWebviewDestroyed();
        }
        mWebView.destroy();
        super.onDestroy();
    }

    public WebView getWebView() {
        return mWebView;
    }

    /** Shows or hides the window's title bar (the action bar where the theme has one). */
    public void setTitleBarVisible(boolean visible) {
        if (getActionBar() == null) {
            return;
        }
        if (visible) {
            getActionBar().show();
        } else {
            getActionBar().hide();
        }
    }
}
