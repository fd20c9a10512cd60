package com.daltedex.business.webview;

import com.daltedex.tpwebcomponent.WebComponent;
import com.daltedex.tpwebcomponent.customtabhelper.CustomTabHelper;

/**
 * Entry point for opening a URL either in a custom tab or in the component's default web view.
 */
public interface WebViewManager {

    public void init();

    void destroy();

    void setTabBuilder(android.support.a.c.a builder);

    android.support.a.c.a getTabBuilder();

    void open(String url);

    void openUseDefaultWebView(String url);

    void doTest();

    void setCustomTabFallback(CustomTabHelper.CustomTabFallback fallback);

    void setIWebViewSetting(WebComponent.IWebViewSetting webViewSetting);
}
