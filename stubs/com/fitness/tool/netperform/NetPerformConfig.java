// Stand-in for the network-performance reporting SDK (not served): it only keeps the debug flag
// and reports nothing.
package com.fitness.tool.netperform;

public class NetPerformConfig {

    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }
}
