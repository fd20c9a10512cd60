// Stand-in for the unavailable noah "eden" activation SDK: reads the token the activation stored.
package com.daltedex.business.func.noah.eden;

import android.content.Context;
import android.text.TextUtils;

public class TokenProvider {
    public static String getToken(Context context) {
        return Activator.readToken(context);
    }

    public static boolean checkToken(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }
}
