/*
 * Supplies its superclass with the values it asks for: the application context from bbase.app(),
 * HTTP port 80, a server address from ServerLocator, a token from TokenProvider and the debug
 * flag; an invalid token triggers a new activation.
 */
package com.daltedex.business.func.noah.usage;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.tark.serverlocating.ServerLocator;
import com.daltedex.usage.b;

public class UsageAssist extends b {

    /**
     * The passed context is not stored; getContext returns bbase.app().
     */
    public UsageAssist(Context context) {
    }

    @Override
    protected Context getContext() {
        return bbase.app();
    }

    @Override
    protected int getHttpPort() {
        return 80;
    }

    /**
     * If the locator throws, it is initialized with ServerLocatorAssist and asked once more; a
     * second failure propagates to the caller.
     */
    @Override
    protected String getServerAddress() {
        String string;
        try {
            string = ServerLocator.getServerAddress();
        } catch (Exception ex) {
            ServerLocator.initialize(new ServerLocatorAssist());
            string = ServerLocator.getServerAddress();
            ex.printStackTrace();
        }
        bbase.logw("ServerLocator.getCDNServerAddress()->usage->" + string);
        return string;
    }

    @Override
    protected String getToken() {
        return TokenProvider.getToken(bbase.app());
    }

    @Override
    protected boolean isDebugMode() {
        return bbase.isDebug();
    }

    @Override
    protected void onStrategyUpdate(boolean success) {

    }

    @Override
    protected void onTokenInvalid() {
        Activator.getInstance(bbase.app()).activate();
    }

}
