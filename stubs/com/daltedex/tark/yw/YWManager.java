// Stand-in for the unavailable tark "yw" attribution SDK. No attribution service is reachable:
// the install referrer is whatever was kept in its store, empty (organic) when none.
package com.daltedex.tark.yw;

import android.content.Context;

public class YWManager {
    private static final String PREF = "tark_yw";
    private static final String KEY_REFERRER = "referrer";
    private static final YWManager sInst = new YWManager();

    public static YWManager getInst() {
        return sInst;
    }

    public void init(Context context, YWSetting setting) {
    }

    public String getReferrer(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY_REFERRER, "");
    }
}
