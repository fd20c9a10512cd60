// Stand-in for the unavailable tark server-locating SDK. It does no network lookup: the address
// is the one the app's assist gives (a setting). Asking before initialize throws, as callers
// expect.
package com.daltedex.tark.serverlocating;

public class ServerLocator {
    private static IServerLocatorAssist sAssist;

    public static void initialize(IServerLocatorAssist assist) {
        sAssist = assist;
    }

    public static String getServerAddress() {
        if (sAssist == null) {
            throw new IllegalStateException("ServerLocator is not initialized");
        }
        return sAssist.getServerAddress();
    }
}
