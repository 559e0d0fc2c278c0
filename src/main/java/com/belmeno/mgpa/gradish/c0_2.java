package com.belmeno.mgpa.gradish;

import android.content.Context;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.io.File;

/**
 * Native library loading.
 */
public class c0_2 {

    /**
     * Loads lib&lt;name&gt; from the library path, or else from the app's native library folder.
     * Never throws; says whether the library is loaded.
     */
    public static boolean b(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            LogUtil.warn("loadLibrary " + name + " failed: " + e);
        }
        try {
            if (context != null) {
                System.load(new File(context.getApplicationInfo().nativeLibraryDir, "lib" + name + ".so").getAbsolutePath());
                return true;
            }
        } catch (Throwable e) {
            LogUtil.warn("load " + name + " from the app failed: " + e);
        }
        return false;
    }
}
