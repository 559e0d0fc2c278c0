/*
 * Receives either the response text or an error code and message.
 */
package com.tencent.estvbc.http;

public interface HttpCallback {
    void onSuccess(String content);

    void onFail(int errCode, String errMsg);
}
