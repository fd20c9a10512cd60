package com.daltedex.colibrow.sharekits.daltedex;

import android.content.Context;

/**
 * The addresses a server region gives: host names without a scheme.
 */
public interface ServerAddressProvider {
    String getCampaignAddress(Context context);

    String getImeDefaultCdnServerAddress(Context context);
}
