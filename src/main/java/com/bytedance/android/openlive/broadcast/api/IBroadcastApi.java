/*
 * Broadcast operations the loaded plugin provides, obtained through
 * BroadcastApiServiceManager.getBroadcastApi(). init sets the plugin up, and the other methods
 * start, pause, resume and end a broadcast.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Activity;

import com.bytedance.android.openlive.broadcast.DouyinBroadcastBridge;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastParams;
import com.bytedance.android.openlive.broadcast.api.model.CamType;
import com.bytedance.android.openlive.broadcast.api.model.LiveAngle;

import java.util.Map;

public interface IBroadcastApi {

    /**
     * Called on the worker thread after config.prepare, with config.callbackMap passed as
     * settingsMap.
     */
    void init(DouyinBroadcastParams params, Map<String, Object> settingsMap);

    void turnOffBroadcast();

    void startBroadcastWithDialog(
            Activity activity,
            boolean enableD3ASync,
            Map<String, String> extraParams,
            LiveAngle liveAngle,
            CamType camType,
            DouyinBroadcastBridge bridge
    );

    void resumeBroadcast();

    void pauseBroadcast();
}
