package com.bytedance.android.dy.sdk.platform;

import android.app.Application;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the live-broadcast runtime's plugin platform (outside this project). It fetches
 * nothing: a plugin is on the device when its entry class, &lt;package&gt;.PluginEntry, is there,
 * and starting it calls that class's static start(Application).
 */
public class ZeusPlatformUtils {
    public static volatile boolean hasInitZeus;
    private static Application application;
    private static final Map<String, String> customTags = new ConcurrentHashMap<String, String>();
    private static final Map<String, Boolean> started = new ConcurrentHashMap<String, Boolean>();

    public static void addCustomTag(String key, String value) {
        customTags.put(key, value);
    }

    public static void initZeus(Application app, boolean autoFetch, String packageName) {
        application = app;
        hasInitZeus = true;
    }

    /** Nothing is downloaded: the plugin on the device is the one used. */
    public static void fetchPlugin(String packageName) {
    }

    public static void checkPluginState(String packageName, PluginInitCallback callback) {
        start(packageName, callback);
    }

    /** A plugin given by path is used when that file exists. */
    public static void checkLocalPluginState(String packageName, String pluginPath, PluginInitCallback callback) {
        if (pluginPath == null || !new File(pluginPath).exists()) {
            callback.onPluginInitFailed("no plugin file at " + pluginPath);
            return;
        }
        start(packageName, callback);
    }

    private static void start(String packageName, PluginInitCallback callback) {
        try {
            if (!started.containsKey(packageName)) {
                Class.forName(packageName + ".PluginEntry").getMethod("start", Application.class).invoke(null, application);
                started.put(packageName, true);
            }
        } catch (Exception e) {
            callback.onPluginInitFailed("plugin " + packageName + " is not on the device: " + e);
            return;
        }
        callback.onPluginInitSuccess();
    }
}
