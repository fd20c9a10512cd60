// Stand-in for the unavailable tark server-locating SDK: what the app tells the locator.
package com.daltedex.tark.serverlocating;

public interface IServerLocatorAssist {
    /**
     * host[:port] of the app's server.
     */
    String getServerAddress();
}
