package com.bytedance.android.dy.sdk.platform;

/**
 * Stand-in for the live-broadcast runtime's plugin platform (outside this project).
 */
public interface PluginInitCallback {
    void onPluginInitSuccess();

    void onPluginInitFailed(String reason);
}
