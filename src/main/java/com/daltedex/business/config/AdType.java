package com.daltedex.business.config;

/**
 * Ad kinds as named by the "type" field of an ad slot in the account config.
 */
public enum AdType {
    ad_native, ad_interstitial, ad_banner
}
