package com.daltedex.business.utils;

import com.google.gson.Gson;

import java.util.Map;

/**
 * The shared Gson instance.
 */
public class JsonTools {
    public static final Gson gson = new Gson();

    public static String buildJsonStr(Map<String, ?> map) {
        return gson.toJson(map);
    }
}
