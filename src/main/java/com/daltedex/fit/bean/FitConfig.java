/*
 * Holds SDK settings with plain getters and setters. An instance made with new starts with false
 * and zero in every field. defaultConfig gives the preset values instead.
 */
package com.daltedex.fit.bean;

public class FitConfig{


    private boolean acceptStepResp;

    /**缓存时间*/
    private long cacheValidTime;

    /**远程请求重试次数*/
    private int remoteRequestRetryTimes;

    /**debug模式*/
    boolean debugMode;


    /**
     * Presets the cache time to 3 * 3600 = 10800, step responses accepted, three remote retries
     * and debug off.
     */
    public static FitConfig defaultConfig(){
        FitConfig fitConfig = new FitConfig();
        fitConfig.setCacheValidTime(3 * 3600);
        fitConfig.setAcceptStepResp(true);
        fitConfig.setRemoteRequestRetryTimes(3);
        fitConfig.setDebugMode(false);
        return fitConfig;
    }


    public void setCacheValidTime(long  cacheValidTime) {
        this.cacheValidTime = cacheValidTime;
    }


    public long getCacheValidTime() {
        return cacheValidTime;
    }


    public boolean isAcceptStepResp() {
        return acceptStepResp;
    }


    public void setAcceptStepResp(boolean acceptStepResp) {
        this.acceptStepResp = acceptStepResp;
    }


    public int getRemoteRequestRetryTimes() {
        return remoteRequestRetryTimes;
    }


    public void setRemoteRequestRetryTimes(int remoteRequestRetryTimes) {
        this.remoteRequestRetryTimes = remoteRequestRetryTimes;
    }


    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
