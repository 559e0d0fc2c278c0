/*
 * Delivers messages to an Unreal Engine 4 game through GameActivity's native callback, passing
 * with each message the version given at construction.
 */
package com.tencent.estvbc.manager.gamecaller;

import com.epicgames.ue4.GameActivity;
import com.tencent.estvbc.shadow.common.IGameCaller;

/**
 * Sends each message to the UE4 game through its GameActivity.
 */
public class UE4GameCaller implements IGameCaller {
    private final int version;

    public UE4GameCaller(int version) {
        this.version = version;
    }

    @Override
    public void call(String json) {
        GameActivity.nativeBcSDKCallback(version, json);
    }
}
