package com.daltedex.business.config;

/**
 * Build settings the app hands to bbase.
 */
public interface IBConfig {
    boolean isDebugMode();

    String targetAppBuildTime();
}
