// Stand-in for the unavailable tark active-statistic SDK (analytics): the report is written to
// the log; a report without a token is refused as the service would.
package com.daltedex.tark.active_statistic;

import android.text.TextUtils;
import android.util.Log;

public class ActiveStatistic {
    private static final String TAG = "ActiveStatistic";

    public static void report(ActiveInfo info, IActiveListener listener) {
        if (TextUtils.isEmpty(info.getToken())) {
            listener.onTokenInvalidate();
            return;
        }
        Log.i(TAG, "active: id=" + info.getIdentifier() + " channel=" + info.getChannelCode()
                + " recommend=" + info.getRecommendChannelCode());
        listener.onActiveSuccess();
    }
}
