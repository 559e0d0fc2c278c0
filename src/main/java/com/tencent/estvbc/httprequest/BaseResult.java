/*
 * Receives a request's outcome: parsed data on success, else an error code and message.
 */
package com.tencent.estvbc.httprequest;

/**
 * The answer to a request: its data, or the server's or the connection's error.
 */
public interface BaseResult<T> {
    void onResult(T data);

    void onError(int code, String msg);
}
