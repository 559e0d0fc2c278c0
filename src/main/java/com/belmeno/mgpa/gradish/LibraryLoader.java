/*
 * Wraps System.loadLibrary so that a missing or incompatible native library becomes a false return
 * and a warning instead of a crash.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;

import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * Native library loading.
 */
public class LibraryLoader {

    /**
     * Loads lib&lt;name&gt; from the library path. Never throws; says whether the library is loaded.
     */
    public static boolean loadLibrary(Context context, String name) {
        // Catching Throwable also covers UnsatisfiedLinkError, which is an Error and not an
        // Exception.
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            LogUtil.warn("loadLibrary " + name + " failed: " + e);
        }
        return false;
    }
}
