package com.daltedex.business.func.firebase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A usage value map carried as an intent extra.
 */
public class SerializableMap implements Serializable {
    private HashMap<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = new HashMap<>(map);
    }
}
