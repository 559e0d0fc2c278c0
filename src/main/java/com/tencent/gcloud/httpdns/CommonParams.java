/*
 * Builds a map of common parameters: a fixed SDK version string, the app and user ids from
 * ConfigManager, the current network type and the bundle id, each looked up on every toMap call.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.core.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public final class CommonParams {

    private Context context;

    public CommonParams(Context context) {
        this.context = context;
    }

    /**
     * Returns a new HashMap on every call, so a caller can change it without affecting others.
     */
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<String, String>(6);
        params.put("sdk_Version", "1.3.04.300");
        params.put("appID", ConfigManager.getAppId());
        params.put("userID", ConfigManager.getOpenId());
        params.put("netType", NetworkUtils.getNetType(this.context));
        params.put("bundle_id", CodecUtils.getBundleId(this.context));

        return params;
    }
}
