package com.tencent.estv.broadcasting.gamenotify;

import com.tencent.estvbc.manager.BroadcastingState;
import com.tencent.estvbc.shadow.common.PluginDataHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the broadcast plugin's game-notify entry points (outside this project), the methods
 * named in BcConstants.GAMENOTIFY. Each keeps its call as "method(params)"; finishing ends the
 * broadcast, and the status is reported to the game.
 */
public class GameNotifyUtil {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static void finishBroadcasting(String roomId) {
        calls.add("finishBroadcasting(" + roomId + ")");
        PluginDataHolder.getInstance().broadcastingState = BroadcastingState.UNBROADCASTED;
    }

    public static void getBroadcastingStatusFromGame(String params) {
        calls.add("getBroadcastingStatusFromGame(" + params + ")");
        if (PluginDataHolder.getInstance().gameCaller != null) {
            PluginDataHolder.getInstance().gameCaller.call("{\"type\":\"getBroadcastingStatus\",\"data\":\""
                    + PluginDataHolder.getInstance().broadcastingState + "\"}");
        }
    }

    public static void notifyDouyinMoreDialogData(String params) {
        calls.add("notifyDouyinMoreDialogData(" + params + ")");
    }

    public static void notifyGameToBackground(String params) {
        calls.add("notifyGameToBackground(" + params + ")");
    }

    public static void notifyGameToForeground(String params) {
        calls.add("notifyGameToForeground(" + params + ")");
    }

    public static void notifyFloatWindowState(String params) {
        calls.add("notifyFloatWindowState(" + params + ")");
    }

    public static void startDouyinBroadcasting(String params) {
        calls.add("startDouyinBroadcasting(" + params + ")");
    }
}
