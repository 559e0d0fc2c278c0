/*
 * Mutable bundle of init inputs. Every field is public and set directly by the caller, and params
 * and callbackMap start out as empty instances instead of null.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * What DouyinBroadcastApi.init needs. callbackMap goes to the plugin's init with the params.
 */
public class DouyinBroadcastConfig {
    public static final String KEY_INIT_CALLBACK = "init_callback";

    public Application application;
    public DouyinBroadcastParams params = new DouyinBroadcastParams();
    public DouyinBroadcastCallback sdkInitCallback;
    public Map<String, Object> callbackMap = new HashMap<String, Object>();

    /** Hands the plugin the callback through which its init answers. */
    public void prepare(DouyinBroadcastCallback initCallback) {
        // Stored under init_callback, replacing any callback already under that key.
        callbackMap.put(KEY_INIT_CALLBACK, initCallback);
    }
}
