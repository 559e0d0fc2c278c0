/*
 * Loads the native library named MSDKPIXCore, first through a reflective plugin loader and then
 * with System.loadLibrary if that attempt throws an Exception. It also holds a ready flag that
 * stays false until setReady is called.
 */
package com.syrotro.gcloud.msdk.pixui.core;

import java.lang.reflect.Method;

public class NDKHelper {
    private static boolean cppReady = false;

    public static synchronized boolean isCppReady() {
        return cppReady;
    }


    private static void loadPluginByReflection(String name) {
        try {
            Class clazz = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = clazz.getDeclaredMethod("loadLibrary", String.class);
            method.invoke(clazz, name);

        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                System.loadLibrary(name);
            } catch (Exception exx) {
                exx.printStackTrace();
            }
        }
    }

    public static void loadSO() {
        // Static synchronized methods lock this same class object, so isCppReady and setReady wait
        // while a load is in progress.
        synchronized (NDKHelper.class) {
            loadPluginByReflection("MSDKPIXCore");
        }
    }
    public static synchronized void setReady() {
        cppReady = true;
    }


}
