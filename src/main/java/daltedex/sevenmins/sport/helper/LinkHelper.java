/*
 * Starts the app's web activity for a URL and passes the source as an extra; open is an alias of
 * openLink.
 */
package daltedex.sevenmins.sport.helper;

import android.content.Intent;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.tpwebcomponent.defaultwebview.DefaultWebviewActivity;

import daltedex.sevenmins.sport.webview.FitWebviewActivity;

/** Opens a campaign link in the app's web page, telling the page where it was opened from. */
public class LinkHelper {

    private static final LinkHelper INSTANCE = new LinkHelper();

    public static LinkHelper getInstance() {
        return INSTANCE;
    }

    public void openLink(String url, String from) {
        // A null or empty URL opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(bbase.app(), FitWebviewActivity.class);
        intent.putExtra(DefaultWebviewActivity.EXTRA_URL, url);
        intent.putExtra(FitWebviewActivity.EXTRA_FROM, from);
        // The intent starts from the application context, not an activity, and that needs the new
        // task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bbase.app().startActivity(intent);
    }

    public void open(String url, String from) {
        openLink(url, from);
    }
}
