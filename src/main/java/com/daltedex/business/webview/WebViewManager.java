/*
 * Declares how the app opens a URL, either as a custom tab or in WebComponent's default web view,
 * and how the tab builder, custom-tab fallback and web view settings are configured.
 */
package com.daltedex.business.webview;

import android.support.customtabs.CustomTabsIntent;

import com.daltedex.tpwebcomponent.WebComponent;
import com.daltedex.tpwebcomponent.customtabhelper.CustomTabHelper;

public interface WebViewManager {

    public void init();

    void destroy();

    void setTabBuilder(CustomTabsIntent.Builder builder);

    CustomTabsIntent.Builder getTabBuilder();

    void open(String url);

    void openUseDefaultWebView(String url);

    void doTest();

    void setCustomTabFallback(CustomTabHelper.CustomTabFallback fallback);

    void setIWebViewSetting(WebComponent.IWebViewSetting webViewSetting);
}
