// Stand-in for the unavailable web component: opens a URL in a custom tab (falling back when no
// browser takes it) or in its own WebView screen.
package com.daltedex.tpwebcomponent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.daltedex.tpwebcomponent.customtabhelper.CustomTabHelper;
import com.daltedex.tpwebcomponent.defaultwebview.DefaultWebviewActivity;
import com.daltedex.tpwebcomponent.defaultwebview.DefaultWebviewCallback;

import java.util.Map;

public class WebComponent {
    private static final WebComponent sInstance = new WebComponent();
    private IWebViewSetting mSetting;

    public interface IWebViewSetting {
        boolean requestToken();

        String getToken();

        Map<String, Object> getJsInterfacesMap();

        DefaultWebviewCallback getCallback();

        String getWebTitle();
    }

    public static WebComponent getInstance() {
        return sInstance;
    }

    public IWebViewSetting getSetting() {
        return mSetting;
    }

    public void openCustomTab(Context context, CustomTabsIntent intent, Uri uri,
                              CustomTabHelper.CustomTabFallback fallback, IWebViewSetting setting) {
        mSetting = setting;
        intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.launchUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            if (fallback != null) {
                fallback.openUri(context, uri);
            } else {
                openDefaultWebView(context, uri.toString(), setting);
            }
        }
    }

    public void openDefaultWebView(Context context, String url, IWebViewSetting setting) {
        mSetting = setting;
        Intent intent = new Intent(context, DefaultWebviewActivity.class);
        intent.putExtra(DefaultWebviewActivity.EXTRA_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
