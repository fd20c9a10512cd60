/*
 * Supplies the mediation SDK, through IUtility, with app-specific values. Channel codes come from
 * bbase.Ext, the token from TokenProvider, the version code and package name from the application,
 * and the ad server URL from ServerLocator. The remaining hooks return null or fixed booleans. The
 * Context given at construction is used for the token and version lookups.
 */
package com.daltedex.business.func.ads;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.Utils;
import com.daltedex.tark.serverlocating.ServerLocator;
import com.mobutils.android.mediation.sdk.IUtility;

public class BBaseAdUtility implements IUtility {
    private Context mContext;

    public BBaseAdUtility(Context context) {
        mContext = context;
    }

    @Override
    public String getRecommendChannelCode() {
        return bbase.Ext.getRecommendChannelCode();
    }

    @Override
    public String getChannelCode() {
        return bbase.Ext.getChannelCode();
    }

    @Override
    public String getInputType() {
        return null;
    }

    @Override
    public String getAdServerUrl() {
        String url;
        try {
            url = ServerLocator.getServerAddress();
        } catch (Exception e) {
            ServerLocator.initialize(new ServerLocatorAssist());
            url = ServerLocator.getServerAddress();
            e.printStackTrace();
        }
        bbase.logw("ServerLocator.getCDNServerAddress()->ads->" + "http://".concat(url));
        return "http://".concat(url);
    }

    @Override
    public String getToken() {
        return TokenProvider.getToken(mContext);
    }

    @Override
    public String getVersionCode() {
        // The numeric version code is turned into its decimal string, for example 42 becomes "42".
        return String.valueOf(Utils.getVersionCode(mContext));
    }

    @Override
    public String getEditorPackageName() {
        return null;
    }

    @Override
    public String getAppId() {
        return bbase.app().getPackageName();
    }

    @Override
    public String getForegroundApp() {
        return null;
    }

    @Override
    public String getDaVinciServerUrl() {
        return null;
    }

    /**
     * Fixed answers: tkOn is true and foregroundAppSense is false, whatever the runtime state.
     */
    @Override
    public boolean tkOn() {
        return true;
    }

    @Override
    public boolean foregroundAppSense() {
        return false;
    }
}
