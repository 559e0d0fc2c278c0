/*
 * Delivers messages to Unity. The target object and method are fixed when the caller is made, and
 * each call sends the JSON text as the method's one string argument through UnitySendMessage.
 */
package com.tencent.estvbc.manager.gamecaller;

import com.tencent.estvbc.shadow.common.IGameCaller;
import com.unity3d.player.UnityPlayer;

/**
 * Sends each message to a Unity game object's method.
 */
public class UnityGameCaller implements IGameCaller {
    private final String objectName;
    private final String methodName;

    public UnityGameCaller(String objectName, String methodName) {
        this.objectName = objectName;
        this.methodName = methodName;
    }

    @Override
    public void call(String json) {
        UnityPlayer.UnitySendMessage(objectName, methodName, json);
    }
}
