/*
 * The answer comes back through HostCallback as a code and a result string.
 */
package com.tencent.estvbc.shadow.common;

/**
 * The plugin's way to ask the host for something by method name.
 */
public interface IHostCaller {
    void callHostMethod(String method, String params, HostCallback callback);

    interface HostCallback {
        void onResult(int code, String result);
    }
}
