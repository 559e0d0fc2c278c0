/*
 * Wraps LogUtil with a fixed module tag. Debug messages are lambdas that are evaluated only when
 * debug logging is on, and error can append a stack trace.
 */
package com.belmeno.mgpa.toolkit.util

import android.util.Log

class Logger(moduleTag: String) {
    /**
     * The module name is wrapped in braces, so "CrashUtil" becomes "{CrashUtil}".
     */
    private val TAG: String = "{$moduleTag}"

    fun debug(msg: () -> String) {
        if (LogUtil.isDebugLogOpen()) {
            LogUtil.d(TAG, msg())
        }
    }

    fun error(msg: String, e: Throwable? = null) {
        LogUtil.e(TAG, msg)
        e?.let {
            LogUtil.e(TAG, Log.getStackTraceString(it))
        }
    }

    fun info(msg: String) {
        LogUtil.i(TAG, msg)
    }

    /**
     * Logs at info level, the same as info.
     */
    fun print(msg: String) {
        LogUtil.i(TAG, msg)
    }
}
