package com.daltedex.business.config;

import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.tark.serverlocating.IServerLocatorAssist;

/**
 * The app's server address setting: the "server_address" preference when set, else the
 * account config's serverAddress.
 */
public class ServerLocatorAssist implements IServerLocatorAssist {
    public static final String KEY_SERVER_ADDRESS = "server_address";

    @Override
    public String getServerAddress() {
        String address = SharePreUtils.getInstance().getString(KEY_SERVER_ADDRESS, null);
        return TextUtils.isEmpty(address) ? bbase.account().getServerAddress() : address;
    }
}
