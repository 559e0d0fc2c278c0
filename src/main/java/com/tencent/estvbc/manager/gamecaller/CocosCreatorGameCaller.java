/*
 * Delivers messages to a Cocos Creator script through its JavaScript bridge.
 */
package com.tencent.estvbc.manager.gamecaller;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.tencent.estvbc.shadow.common.IGameCaller;

import org.json.JSONObject;

/**
 * Sends each message to a Cocos Creator game's script as BcSDK.onCallback(json).
 */
public class CocosCreatorGameCaller implements IGameCaller {
    private final int version;

    public CocosCreatorGameCaller(int version) {
        this.version = version;
    }

    @Override
    public void call(String json) {
        // JSONObject.quote makes the message one quoted, escaped script string, so quotes or
        // backslashes inside it cannot end the literal early.
        CocosJavascriptJavaBridge.evalString("BcSDK.onCallback(" + JSONObject.quote(json) + ")");
    }
}
