/*
 * Logging helpers that all write under one fixed tag. debug prints only in debug builds or when
 * the tag's DEBUG level is enabled on the device. d, e and i put the caller's tag in front of the
 * message and do not use it as the log tag.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

import com.belmeno.mgpa.BuildConfig;

public class LogUtil {
    private static final String TAG = "MGPA";

    public static boolean isDebugLogOpen() {
        return BuildConfig.DEBUG || Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        if (isDebugLogOpen()) {
            Log.d(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Unlike debug, d logs whatever isDebugLogOpen says.
     */
    public static void d(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + " " + msg);
    }
}
