/*
 * Forwards VM events to native callbacks by passing the stored native handles to
 * MSDKAdapterHelper; a handle of zero suppresses that event.
 */
package com.syrotro.gcloud.msdk.pixui.core.vm;

import com.syrotro.gcloud.msdk.pixui.core.engine.MSDKAdapterHelper;

public class MSDKVMListener implements IMSDKVMListener {
    public MSDKVMListener(long messageCallbackObj, long initCallbackObj) {
        messageCallbackPtr = messageCallbackObj;
        vmInitCallbackPtr = initCallbackObj;
    }

    @Override
    public void onReceiveMessage(String message) {
        if (0 != messageCallbackPtr) {
            MSDKAdapterHelper.returnMessageToCpp(messageCallbackPtr, message);
        }
    }

    @Override
    public void onVmInitComplete(boolean originEngine, String errMsg) {
        if (0 != vmInitCallbackPtr) {
            MSDKAdapterHelper.onVMInitCallback(vmInitCallbackPtr, originEngine, errMsg);
        }
    }

    /**
     * These handles are set once in the constructor. A value of 0 means no native receiver for
     * that callback.
     */
    private long messageCallbackPtr;
    private long vmInitCallbackPtr;
}
