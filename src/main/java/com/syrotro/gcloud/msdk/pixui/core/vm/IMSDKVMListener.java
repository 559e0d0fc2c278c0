package com.syrotro.gcloud.msdk.pixui.core.vm;

public interface IMSDKVMListener {
    void onReceiveMessage(String message);

    void onVmInitComplete(boolean originEngine, String errMsg);
}
