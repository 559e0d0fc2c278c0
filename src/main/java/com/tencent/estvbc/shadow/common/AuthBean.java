/*
 * Auth reply model; its toString leaves the token out.
 */
package com.tencent.estvbc.shadow.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The auth answer: the token for later requests and the server's switches and settings.
 */
public class AuthBean {
    public String auth_token;
    /**
     * Starts as an empty map, so an answer without config_key still gives a map.
     */
    public Map<String, String> config_key = new HashMap<String, String>();

    @Override
    public String toString() {
        return "AuthBean{config_key=" + config_key + "}";
    }
}
