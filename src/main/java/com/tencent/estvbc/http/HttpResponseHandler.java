/*
 * Receives a finished request's status code and body text.
 */
package com.tencent.estvbc.http;

public interface HttpResponseHandler {
    void onResponse(int code, String body);
}
