package com.bytedance.android.dy.sdk.api.log;

/**
 * Stand-in for the live-broadcast runtime's logger (outside this project).
 */
public class DYLogger {
    public static volatile boolean debug;

    public static void openDebugMode() {
        debug = true;
    }
}
