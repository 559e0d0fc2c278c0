package com.bytedance.android.dy.sdk.api.service;

/**
 * Stand-in for the live-broadcast runtime (outside this project): one named function of a service.
 */
public abstract class DSServiceFunction {
    public abstract Object onInvoke(Object... args);
}
