/*
 * A thin wrapper over android.util.Log.
 */
package com.tencent.estvbc.utils;

import android.util.Log;

/**
 * The broadcast SDK's log; debug lines only in debug builds.
 */
public class L {
    /**
     * Fixed for each build, so in release builds d() drops every line, while i, w and e always
     * write.
     */
    public static final boolean DEBUG = com.tencent.estvbc.BuildConfig.DEBUG;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
