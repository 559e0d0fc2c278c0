/*
 * Holds one HTTP answer: its status code, body text and message.
 */
package com.tencent.estvbc.http;

public class HttpResponse {
    public int code;
    public String response;
    public String msg;
}
