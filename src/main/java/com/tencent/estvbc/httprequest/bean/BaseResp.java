/*
 * Wraps a reply's status and payload.
 */
package com.tencent.estvbc.httprequest.bean;

/**
 * The server's reply: result 0 means success, and data holds the answer.
 */
public class BaseResp<T> {
    /**
     * It is -1 by default, so a reply without a result field counts as failed.
     */
    public int result = -1;
    public T data;

    public boolean isSuccessful() {
        return result == 0;
    }
}
