package com.daltedex.fit.util;

import com.google.gson.Gson;

/**
 * Plain Gson: field names or @SerializedName keys, @Expose not required.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
