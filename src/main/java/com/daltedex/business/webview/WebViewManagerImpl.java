/*
 * Keeps one static manager that opens URLs through WebComponent, either as a custom tab or in its
 * default web view. registerInstance creates it and hands it to bbase.Ext. The constructor runs
 * init, so a styled tab builder exists before any open call. Each open call reads the builder, the
 * fallback and the settings, which the setters can replace.
 */
package com.daltedex.business.webview;

import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.tpwebcomponent.WebComponent;
import com.daltedex.tpwebcomponent.customtabhelper.CustomTabHelper;

public class WebViewManagerImpl implements WebViewManager {

    private static WebViewManagerImpl sInstance;
    public static final Object lock = new Object();

    private CustomTabsIntent.Builder mBuilder;

    private CustomTabHelper.CustomTabFallback mCustomTabFallback;

    private WebComponent.IWebViewSetting mIWebViewSetting;

    private WebViewManagerImpl() {
        init();
    }

    /**
     * Double-checked locking on lock means concurrent callers create one instance. The handover to
     * bbase.Ext runs on every call, even when the instance already exists.
     */
    public static void registerInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new WebViewManagerImpl();
                }
            }
        }
        bbase.Ext.setWebViewManager(sInstance);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doTest() {

    }

    @Override
    public void setTabBuilder(CustomTabsIntent.Builder builder) {
        mBuilder = builder;
    }

    @Override
    public CustomTabsIntent.Builder getTabBuilder() {
        return mBuilder;
    }

    @Override
    public void init() {
        // Starts a fresh builder, so calling init again discards any builder passed to
        // setTabBuilder. The toolbar takes the app's primary color.
        mBuilder = new CustomTabsIntent.Builder();
        mBuilder.setShowTitle(true);
        mBuilder.addDefaultShareMenuItem();
        mBuilder.setToolbarColor(ContextCompat.getColor(bbase.app(), R.color.colorPrimary));
    }

    @Override
    public void open(String url) {
        // The settings are created lazily from the first URL opened and then kept. Later calls
        // reuse them, so their title fallback keeps showing that first URL until
        // setIWebViewSetting replaces or clears them.
        if (mIWebViewSetting == null) {
            mIWebViewSetting = new WebViewSettingImpl(url);
        }
        WebComponent.getInstance().openCustomTab(bbase.app(), mBuilder.build()
                , Uri.parse(url), mCustomTabFallback, mIWebViewSetting);
    }

    @Override
    public void openUseDefaultWebView(String url) {
        // Same lazy creation as in open; both methods share the one settings object.
        if (mIWebViewSetting == null) {
            mIWebViewSetting = new WebViewSettingImpl(url);
        }
        WebComponent.getInstance().openDefaultWebView(bbase.app(),
                url, mIWebViewSetting);
    }

    @Override
    public void setCustomTabFallback(CustomTabHelper.CustomTabFallback mCustomTabFallback) {
        this.mCustomTabFallback = mCustomTabFallback;
    }

    @Override
    public void setIWebViewSetting(
            WebComponent.IWebViewSetting webViewSetting) {
        this.mIWebViewSetting = webViewSetting;
    }
}
