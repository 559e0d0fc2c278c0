package com.syrotro.gcloud.msdk.pixui.core.network;

public class MSDKHttpResponse {
    public final int statusCode;
    public final byte[] data;

    public MSDKHttpResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
