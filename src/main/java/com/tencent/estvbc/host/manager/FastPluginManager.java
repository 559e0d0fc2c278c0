package com.tencent.estvbc.host.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.estv.shadow.core.common.LoggerFactory;
import com.tencent.estv.shadow.core.manager.installplugin.InstalledPlugin;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.io.File;

/**
 * The plugin manager that EsTvPluginManager builds on. The plugin's classes are in the app, so
 * installing checks the plugin file, loading checks that the manifest declares the plugin process
 * service and makes the part's library folder, and a start or a call reaches the plugin's class
 * directly.
 */
public abstract class FastPluginManager {
    private static final String TAG = "FastPluginManager";
    protected final Context mHostContext;

    public FastPluginManager(Context context) {
        mHostContext = context.getApplicationContext();
    }

    public abstract void enter(Context context, long fromId, Bundle bundle, EnterCallback callback);

    protected abstract String getName();

    protected abstract String getPluginProcessServiceName(String partKey);

    public InstalledPlugin installPlugin(String zipPath, String hash, boolean odex) throws Exception {
        if (zipPath == null || !new File(zipPath).isFile()) {
            throw new IllegalArgumentException("no plugin file at " + zipPath);
        }
        LoggerFactory.log(Log.INFO, TAG, "install " + zipPath);
        return new InstalledPlugin(new File(zipPath));
    }

    public void preloadPlugin(InstalledPlugin plugin, String partKey) throws Exception {
        String service = getPluginProcessServiceName(partKey);
        mHostContext.getPackageManager().getServiceInfo(new ComponentName(mHostContext, service), 0);
        File libraryDir = new File(mHostContext.getFilesDir(), getName() + "/" + partKey + "/lib");
        if (!libraryDir.isDirectory() && !libraryDir.mkdirs()) {
            throw new IllegalStateException("cannot make " + libraryDir);
        }
        plugin.addPart(partKey, new InstalledPlugin.Part(libraryDir));
        LoggerFactory.log(Log.INFO, TAG, "loaded " + partKey + " in " + service);
    }

    public void startPluginActivity(InstalledPlugin plugin, String partKey, Intent intent) throws Exception {
        if (plugin.getPlugin(partKey) == null) {
            preloadPlugin(plugin, partKey);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mHostContext.startActivity(intent);
    }

    public void callMethod(String partKey, String className, String method, String params) {
        try {
            Class.forName(className).getMethod(method, String.class).invoke(null, params);
        } catch (Exception e) {
            LoggerFactory.log(Log.ERROR, TAG, "callMethod " + className + "." + method + " failed: " + e);
        }
    }
}
