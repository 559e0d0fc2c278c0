/*
 * Parses JSON into any run-time Type, such as a TypeToken's, with one shared Gson instance.
 */
package com.tencent.estvbc.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
