package com.daltedex.business.func.lamech;

import com.daltedex.business.bbase;
import com.daltedex.tark.identifier.PermernentIdentifier;

/**
 * The user id: the device's permanent identifier.
 */
public class LamechManager {
    public String getUserId() {
        return PermernentIdentifier.get(bbase.app());
    }
}
