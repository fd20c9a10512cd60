// Stand-in for the unavailable usage SDK's "assist" (obfuscated name b): what the app supplies
// for reporting.
package com.daltedex.usage;

import android.content.Context;

public abstract class b {
    protected abstract Context getContext();

    protected abstract int getHttpPort();

    protected abstract String getServerAddress();

    protected abstract String getToken();

    protected abstract boolean isDebugMode();

    protected abstract void onStrategyUpdate(boolean success);

    protected abstract void onTokenInvalid();
}
