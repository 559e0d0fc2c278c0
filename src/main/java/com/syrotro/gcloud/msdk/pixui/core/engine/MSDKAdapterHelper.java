/*
 * Native methods that receive back a callbackPtr value, together with a message or the VM init
 * result.
 */
package com.syrotro.gcloud.msdk.pixui.core.engine;

/**
 * Hands the script VM's events to the native callbacks that the game registered.
 */
public class MSDKAdapterHelper {
    public static native void returnMessageToCpp(long callbackPtr, String message);

    public static native void onVMInitCallback(long callbackPtr, boolean originEngine, String errMsg);
}
