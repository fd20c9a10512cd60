// Stand-in for the unavailable web component: what to do when no browser can show a custom tab.
package com.daltedex.tpwebcomponent.customtabhelper;

import android.content.Context;
import android.net.Uri;

public class CustomTabHelper {
    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }
}
