package com.tencent.estvbc.host;

import android.content.Context;
import android.os.Bundle;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;
import com.tencent.estvbc.host.manager.EsTvPluginManager;

import java.io.File;

/**
 * The host's entry into the plugin: every request goes to one EsTvPluginManager, as a bundle for
 * its enter (1000 preload, 1002 start an activity, 1003 call a method).
 */
public class Shadow {
    public static final String PART_KEY = "shadow-app";
    private static final long FROM_ID_PRELOAD = 1000L;
    private static final long FROM_ID_START_ACTIVITY = 1002L;
    private static final long FROM_ID_CALL_METHOD = 1003L;
    private static EsTvPluginManager pluginManager;

    private static synchronized EsTvPluginManager getPluginManager(Context context) {
        if (pluginManager == null) {
            pluginManager = new EsTvPluginManager(context.getApplicationContext());
        }
        return pluginManager;
    }

    private static Bundle bundle(File pluginZip) {
        Bundle bundle = new Bundle();
        if (pluginZip != null) {
            bundle.putString("PLUGIN_ZIP_PATH", pluginZip.getAbsolutePath());
        }
        bundle.putString("KEY_PLUGIN_PART_KEY", PART_KEY);
        return bundle;
    }

    public static void preload(Context context, File pluginZip, EnterCallback callback) {
        getPluginManager(context).enter(context, FROM_ID_PRELOAD, bundle(pluginZip), callback);
    }

    public static void startActivity(Context context, File pluginZip, String className, Bundle extras) {
        Bundle bundle = bundle(pluginZip);
        bundle.putString("KEY_ACTIVITY_CLASSNAME", className);
        bundle.putBundle("KEY_EXTRAS", extras);
        getPluginManager(context).enter(context, FROM_ID_START_ACTIVITY, bundle, null);
    }

    public static void callMethod(Context context, String className, String method, String params, EnterCallback callback) {
        Bundle bundle = bundle(null);
        bundle.putString("KEY_CLASSNAME", className);
        bundle.putString("KEY_METHOD", method);
        bundle.putString("KEY_PARAMS", params);
        getPluginManager(context).enter(context, FROM_ID_CALL_METHOD, bundle, callback);
    }
}
