package com.daltedex.business.func.channel;

import com.daltedex.business.bbase;

/**
 * The distribution channel code from the account config.
 */
public class ChannelManager {
    public String getChannel() {
        return bbase.Ext.getChannelCode();
    }
}
