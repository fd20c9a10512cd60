package com.daltedex.business.utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

/**
 * The shared Gson instance.
 */
public class JsonTools {
    public static final Gson gson = new Gson();

    /** Its callers catch the writer's IOException. */
    public static String buildJsonStr(Map<String, ?> map) throws IOException {
        return gson.toJson(map);
    }
}
