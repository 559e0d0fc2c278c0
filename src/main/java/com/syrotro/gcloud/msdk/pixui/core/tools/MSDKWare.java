package com.syrotro.gcloud.msdk.pixui.core.tools;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide values that the modules share.
 */
public class MSDKWare {
    private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

    public static void set(String key, String value) {
        values.put(key, value);
    }
}
