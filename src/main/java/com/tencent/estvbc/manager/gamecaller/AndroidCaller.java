/*
 * A game caller for no engine: one shared instance writes each message to the log at info level
 * under the SDK's log prefix, and delivers it nowhere.
 */
package com.tencent.estvbc.manager.gamecaller;

import android.util.Log;

import com.tencent.estvbc.BcConstants;
import com.tencent.estvbc.shadow.common.IGameCaller;

/**
 * The Android side's copy of each message to the game, written to the log.
 */
public class AndroidCaller implements IGameCaller {
    private static final String TAG = BcConstants.LOG_PREFIX + "AndroidCaller";
    private static final AndroidCaller INSTANCE = new AndroidCaller();

    public static AndroidCaller getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(String json) {
        Log.i(TAG, json);
    }
}
