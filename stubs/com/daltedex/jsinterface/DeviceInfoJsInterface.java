// Stand-in for the unavailable device-info JavaScript bridge: gives a page the app's package
// and version.
package com.daltedex.jsinterface;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

public class DeviceInfoJsInterface {
    private final Context mContext;

    public DeviceInfoJsInterface(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public String getPackageName() {
        return mContext.getPackageName();
    }

    @JavascriptInterface
    public String getVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
