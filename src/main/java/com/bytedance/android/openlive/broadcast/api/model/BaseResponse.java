/*
 * Status fields shared by every plugin answer class.
 */
package com.bytedance.android.openlive.broadcast.api.model;

/**
 * A plugin answer: 0 for success, and the text to show.
 */
public class BaseResponse {
    public int statusCode;
    public String prompts;
}
