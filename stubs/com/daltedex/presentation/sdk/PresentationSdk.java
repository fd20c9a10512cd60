// Stand-in for the unavailable presentation (in-app message) SDK: no message server is
// reachable, so the daily update is only logged.
package com.daltedex.presentation.sdk;

import android.util.Log;

public class PresentationSdk {
    public static void dailyUpdate() {
        Log.i("PresentationSdk", "dailyUpdate");
    }
}
