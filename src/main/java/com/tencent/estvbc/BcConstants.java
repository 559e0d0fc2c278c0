/*
 * Groups the SDK's shared constants into nested interfaces, so callers reach them as qualified
 * names such as BcConstants.GAMENOTIFY.GAMENOTIFY_CLASS. They cover a log tag prefix, content URIs
 * for the skin, config and plugin files, and the plugin's entry activity class. They also hold
 * integer codes for game engines, resource sources and on/off switches. The facade builds its TAG
 * from LOG_PREFIX, launches BROADCAST_ENTRY_ACTIVITY and passes the GAMENOTIFY names to
 * Shadow.callMethod.
 */
package com.tencent.estvbc;

public interface BcConstants {
    String LOG_PREFIX = "bcsdk_";

    interface Config {
        String LIVE_SDK_VERSION = "10191081003";
    }

    interface Uri {
        String SKIN = "content://com.tencent.estvbc.demo.fileprovider/plugin/" + "estvbc.skin";
        String CFG = "content://com.tencent.estvbc.demo.fileprovider/cfg/estvbc-cfg.txt";
        String PLUGIN = "content://com.tencent.estvbc.demo.fileprovider/plugin/" + "estvbc-plugin" + ".zip";
    }

    interface INTENT {
        String BROADCAST_ENTRY_ACTIVITY = "com.tencent.estv.broadcasting.biz.entry.BroadcastingEntryActivity";
    }

    interface GAME_ENGINE {
        int UNITY = 1;
        int UE4 = 2;
        int ANDROID = 3;
        int COCOS = 4;
        int COCOS_CREATOR = 5;
    }

    interface COMMON_PARAM {
        int APP_TYPE = 4;
        int CLIENT_TYPE = 1;
    }

    interface GAMENOTIFY {
        /**
         * The facade passes this class name, with one of the method names below, to
         * Shadow.callMethod, which invokes it inside the plugin.
         */
        String GAMENOTIFY_CLASS = "com.tencent.estv.broadcasting.gamenotify.GameNotifyUtil";
        String GAMENOTIFY_FINISH_BROADCASTING = "finishBroadcasting";
        String GAMENOTIFY_GET_BROADCAST_STATUS = "getBroadcastingStatusFromGame";
        String GAMENOTIFY_DOUYIN_MORE_DIALOG_CONFIRM = "notifyDouyinMoreDialogData";
        String GAMENOTIFY_TO_BACKGROUND = "notifyGameToBackground";
        String GAMENOTIFY_TO_FOREGROUND = "notifyGameToForeground";
        String GAMENOTIFY_FLOAT_WINDOW_STATE = "notifyFloatWindowState";
        String GAMENOTIFY_DOUYIN_BROADCAST = "startDouyinBroadcasting";
    }

    interface HTTP {
        String PATH_AUTH = "/v1/core/auth";
        String PATH_GET_TAB_LIST = "/v1/tvservice/get_tab_list";
    }

    interface ResourceMode {
        int FROM_REMOTE = 0;
        int FROM_ASSETS = 1;
        int FROM_GAME = 2;
    }

    interface SWITCH_STATUS {
        int CLOSE = 0;
        int OPEN = 1;
    }
}
