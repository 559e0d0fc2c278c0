/*
 * Describes one request in the abstract: subclasses give its URL, headers, content type and answer
 * handler, while the body bytes and request time are held here.
 */
package com.tencent.estvbc.http;

import java.util.Map;

/**
 * One request: where it goes, its headers and its body (POST when there is one, else GET).
 */
public abstract class HttpBasicRequest {
    public byte[] data;
    private long requestTime;

    public abstract Map<String, String> getHeader();

    public abstract String getUrl();

    public abstract String getContentType();

    public abstract HttpResponseHandler getResponseHandler();

    /** In seconds. */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
