/*
 * Plain holder for an open id, its access token and the expiry time.
 */
package com.bytedance.android.openlive.broadcast.api.model;

/**
 * An access token; expireAt is in epoch milliseconds.
 */
public class Token {
    public String openId;
    public String accessToken;
    public long expireAt;
}
