package com.tencent.estvbc.host.utils;

import android.util.Log;

import com.tencent.estv.shadow.core.common.ILoggerFactory;
import com.tencent.estvbc.BcConstants;

/**
 * Sends the plugin framework's log lines to the Android log, under the SDK's tag prefix.
 */
public class AndroidLogLoggerFactory implements ILoggerFactory {
    @Override
    public void println(int priority, String tag, String message) {
        Log.println(priority, BcConstants.LOG_PREFIX + tag, message);
    }
}
