// Stand-in for the unavailable presentation SDK's service config: its debug flag.
package com.daltedex.presentation.service;

public class ServiceConfig {
    public static boolean DEBUG = false;
}
