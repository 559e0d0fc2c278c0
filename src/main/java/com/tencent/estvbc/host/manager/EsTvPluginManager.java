/*
 * Routes host requests to plugin work by a numeric entry code: preloading a plugin, starting a
 * plugin activity, or calling a method inside a plugin. enter picks a handler that reads its
 * arguments from the Bundle on the caller's thread, then queues the real work on one single-thread
 * executor, so requests run one at a time in the order they were submitted. Results go back
 * through the optional EnterCallback. The preload and start-activity tasks share a cached
 * installed plugin, so a start request made after a preload skips installing again.
 */
package com.tencent.estvbc.host.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.estv.shadow.core.manager.installplugin.InstalledPlugin;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EsTvPluginManager extends FastPluginManager {

    /**
     * One worker thread runs every queued task, so reads and writes of mInstalledPlugin never
     * overlap and follow submission order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Preload overwrites this on every run, while start-activity installs only when it is still
     * null, so a later start request reuses the earlier install and ignores its own zip path.
     */
    private InstalledPlugin mInstalledPlugin;

    public EsTvPluginManager(Context context) {
        super(context);
    }

    private void onCallMethod(Context context, Bundle bundle, final EnterCallback callback) {
        final String className = bundle.getString("KEY_CLASSNAME");
        final String method = bundle.getString("KEY_METHOD");
        final String params = bundle.getString("KEY_PARAMS");
        final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Because the executor is shared, this runs only after every earlier queued
                // preload or start request has finished.
                callMethod(partKey, className, method, params);
            }
        });
    }

    private void onPreload(Context context, Bundle bundle, final EnterCallback callback) {
        final String pluginZipPath = bundle.getString("PLUGIN_ZIP_PATH");
        final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mInstalledPlugin = installPlugin(pluginZipPath, null, true);
                    preloadPlugin(mInstalledPlugin, partKey);

                    // A null libraryDir is reported as an error, and onEnterComplete is skipped in
                    // that case.
                    final File libraryDir = mInstalledPlugin.getPlugin(partKey).libraryDir;
                    if (libraryDir == null) {
                        if (callback != null) {
                            callback.onEnterError("preload error: libraryDir is null");
                        }
                        return;
                    }
                    if (callback != null) {
                        // The map handed to onLoadComplete holds the single key "libraryDir", and
                        // onEnterComplete follows it.
                        callback.onLoadComplete(new HashMap<String, Object>() {
                            {
                                put("libraryDir", libraryDir);
                            }
                        });
                        callback.onEnterComplete();
                    }
                } catch (Exception e) {
                    // Any failure from install, preload or lookup ends up here and reaches the
                    // caller only as a message string.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onEnterError("preload error:" + e.getMessage());
                    }
                }
            }
        });
    }

    private void onStartActivity(final Context context, Bundle bundle, final EnterCallback callback) {
        final String pluginZipPath = bundle.getString("PLUGIN_ZIP_PATH");
        final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        final String className = bundle.getString("KEY_ACTIVITY_CLASSNAME");
        // This check runs before queuing, so a missing class name throws on the caller's thread
        // instead of going to the callback.
        if (className == null) {
            throw new NullPointerException("className == null");
        }
        final Bundle extras = bundle.getBundle("KEY_EXTRAS");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInstalledPlugin == null) {
                        mInstalledPlugin = installPlugin(pluginZipPath, null, true);
                    }
                    Intent intent = new Intent();

                    intent.setClassName(context.getPackageName(), className);
                    if (extras != null){
                        // replaceExtras swaps out all of the intent's extras for the given bundle,
                        // and a null bundle leaves the intent without extras.
                        intent.replaceExtras(extras);
                    }

                    startPluginActivity(mInstalledPlugin, partKey, intent);

                    if (callback != null) {
                        callback.onEnterComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onEnterError("onStartActivity error:" + e.getMessage());
                    }
                }
            }
        });
    }

    // fromId: 1000 = preload, 1002 = start activity, 1003 = call method
    @Override
    public void enter(Context context, long fromId, Bundle bundle, EnterCallback callback) {
        if (fromId == 1000L) {
            onPreload(context, bundle, callback);
        } else if (fromId == 1002L) {
            onStartActivity(context, bundle, callback);
        } else if (fromId == 1003L) {
            onCallMethod(context, bundle, callback);
        } else {
            // Unknown codes throw synchronously: nothing is queued and the callback is never
            // invoked.
            throw new IllegalArgumentException("不认识的fromId==" + fromId);
        }
    }

    @Override
    protected String getName() {
        return "estv";
    }

    @Override
    protected String getPluginProcessServiceName(String partKey) {
        String serviceName = null;
        // Only the part key "shadow-app" maps to a service; any other key, null included, throws.
        if ("shadow-app".equals(partKey)) {
            serviceName = "com.tencent.estvbc.services.PluginService";
        } else {
            throw new IllegalArgumentException("unexpected plugin load request: " + partKey);
        }
        return serviceName;
    }
}
