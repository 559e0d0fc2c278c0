/*
 * Delivers messages to a Cocos script through Cocos2dxJavascriptJavaBridge.
 */
package com.tencent.estvbc.manager.gamecaller;

import com.tencent.estvbc.shadow.common.IGameCaller;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Sends each message to a Cocos game's script as BcSDK.onCallback(json).
 */
public class CocosGameCaller implements IGameCaller {
    private final int version;

    public CocosGameCaller(int version) {
        this.version = version;
    }

    @Override
    public void call(String json) {
        // quote turns {"a":1} into "{\"a\":1}", so the script receives the original text as one
        // string argument.
        Cocos2dxJavascriptJavaBridge.evalString("BcSDK.onCallback(" + JSONObject.quote(json) + ")");
    }
}
