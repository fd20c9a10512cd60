package com.daltedex.business.func.switches;

import com.daltedex.business.bbase;

import java.util.Map;

/**
 * Feature switches from the account config; a switch it does not name keeps the caller's default.
 */
public class SwitchManager {
    public boolean isSwitchOpen(String name, boolean defValue) {
        Map<String, Boolean> switches = bbase.account().getSwitches();
        if (switches == null || !switches.containsKey(name)) {
            return defValue;
        }
        return Boolean.TRUE.equals(switches.get(name));
    }
}
