package com.bytedance.android.dy.sdk.api.service;

import com.google.gson.Gson;

/**
 * Stand-in for the live-broadcast runtime's JSON helper (outside this project), over Gson. Data
 * from the plugin arrives as JSON text or as an object of another class with the same fields.
 */
public class BroadcastJsonUtil {
    private static final Gson gson = new Gson();

    /** data as a T, or null when it is null or does not parse. */
    public static <T> T fromJson(Object data, Class<T> cls) {
        if (data == null) {
            return null;
        }
        try {
            String json = data instanceof String ? (String) data : gson.toJson(data);
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object data) {
        return gson.toJson(data);
    }
}
