/*
 * Supplies the settings WebComponent reads when it shows a page: no auth token, a JavaScript
 * interface giving device info, lifecycle callbacks that do nothing, and a page title that falls
 * back to the URL given to the constructor.
 */
package com.daltedex.business.webview;

import android.webkit.WebView;

import com.daltedex.business.bbase;
import com.daltedex.jsinterface.DeviceInfoJsInterface;
import com.daltedex.tpwebcomponent.WebComponent;
import com.daltedex.tpwebcomponent.defaultwebview.DefaultWebviewActivity;
import com.daltedex.tpwebcomponent.defaultwebview.DefaultWebviewCallback;

import java.util.HashMap;
import java.util.Map;

public class WebViewSettingImpl implements WebComponent.IWebViewSetting {

    private String title;

    private String url;

    public WebViewSettingImpl(String url) {
        this.url = url;
    }

    @Override
    public boolean requestToken() {
        return false;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public Map<String, Object> getJsInterfacesMap() {
        // Builds a new map and a new interface object on each call, registered under the key
        // deviceInfo.
        Map<String, Object> jsInterfaces = new HashMap<>();
        jsInterfaces.put("deviceInfo", new DeviceInfoJsInterface(bbase.app()));
        return jsInterfaces;
    }

    @Override
    public DefaultWebviewCallback getCallback() {
        // Returns a new callback object on each call, and none of its hooks do anything.
        return new DefaultWebviewCallback() {
            @Override
            public void onOpened(DefaultWebviewActivity activity, WebView webView) {

            }

            @Override
            public void onWebPageFinished(String url, long milliseconds) {

            }

            @Override
            public void onLoaded() {

            }

            @Override
            public void onWebviewPaused() {

            }

            @Override
            public void onWebviewResume() {

            }

            @Override
            public void onWebviewDestroyed() {

            }
        };
    }

    @Override
    public String getWebTitle() {
        // After new WebViewSettingImpl(u) the title is u until setTitle is given a non-null value;
        // setTitle(null) brings the fallback back.
        return title == null ? url: title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
