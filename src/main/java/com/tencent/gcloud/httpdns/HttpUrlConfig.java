/*
 * Describes one HTTP DNS server entry: a scheme, ip, id and a token that HttpDnsResolver uses to
 * decrypt responses. fromJson reads ip, id and the token stored under key "t", returning null for
 * null or malformed text, while missing keys become empty strings. toJson writes the fields back
 * and adds the token only when asked to. The scheme is neither read nor written, so parsed configs
 * keep "http".
 */
package com.tencent.gcloud.httpdns;

import org.json.JSONObject;

/**
 * Http域名解析的配置
 */
public final class HttpUrlConfig {
    public String scheme = "http";
    public String ip = "";
    public String id = "";
    public String token = "";

    public static HttpUrlConfig fromJson(String jsonText) {
        if (null == jsonText) {
            return null;
        }

        HttpUrlConfig config;
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            config = new HttpUrlConfig();
            config.ip = jsonObject.optString("ip", "");
            config.id = jsonObject.optString("id", "");
            config.token = jsonObject.optString("t", "");
        } catch (Exception e) {
            return null;
        }
        return config;
    }

    public String toJson(boolean includeSecrets) {
        String jsonText;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ip", ip);
            jsonObject.put("id", id);
            if (includeSecrets) {
                jsonObject.put("t", token);
            }
            jsonText = jsonObject.toString();
        } catch (Exception e) {
            jsonText = "";
        }
        return jsonText;
    }
}
