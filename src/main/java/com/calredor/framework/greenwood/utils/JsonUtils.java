/*
 * One static Gson serves both directions. Gson instances are thread-safe, so the shared instance
 * can be used from any thread.
 */
package com.calredor.framework.greenwood.utils;

import com.google.gson.Gson;

/**
 * JSON conversion with one shared Gson instance; transient fields are left out.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Returns null for a null or empty string, so an unset config field reads as "no value".
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Malformed JSON makes Gson throw a JsonSyntaxException instead of returning null.
        return GSON.fromJson(json, classOfT);
    }
}
