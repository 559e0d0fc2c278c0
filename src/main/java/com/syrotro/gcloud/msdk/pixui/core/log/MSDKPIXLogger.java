/*
 * Formats and writes tagged Android log lines at four levels. Each line is prefixed with the
 * level, the game ID set through setGameID, the current thread ID, a sequence ID and the calling
 * file, line and method. The two-argument methods take a caller's sequence ID and fall back to a
 * generated one when it is null or empty. The one-argument methods always generate one, and
 * generated IDs share a counter that grows with every call.
 */
package com.syrotro.gcloud.msdk.pixui.core.log;

import android.util.Log;

import java.util.Locale;

/**
 * PIX 日志模块
 */
public class MSDKPIXLogger {
    private static final String TAG = "MSDKPIX";
    /**
     * Counter shared by all generated sequence IDs; only genSeqID changes it, under the class
     * lock.
     */
    private static int seqNum = 0;
    private static int gameID = 0;
    private static final String TYPE_WARNING = "W";
    private static final String TYPE_INFO = "I";

    /**
     * 调用栈中实际调用者位于下标 stackDepth - 1 处
     */
    private static final int TRACE_STACK_DEPTH = 5;
    private static final String TYPE_DEBUG = "D";
    private static final String TYPE_ERROR = "E";

    public static void i(String seqID, String text) {
        Log.i(TAG, format(TYPE_INFO, getGameID(), seqID, text));
    }

    public static void w(String seqID, String text) {
        Log.w(TAG, format(TYPE_WARNING, getGameID(), seqID, text));
    }

    public static void d(String seqID, String text) {
        Log.d(TAG, format(TYPE_DEBUG, getGameID(), seqID, text));
    }

    public static void e(String seqID, String text) {
        Log.e(TAG, format(TYPE_ERROR, getGameID(), seqID, text));
    }

    /**
     * 设置游戏 ID
     */
    public static void setGameID(int gameID) {
        MSDKPIXLogger.gameID = gameID;
    }

    private static int getGameID() {
        return gameID;
    }

    private static String format(String level, int gameID, String seqID, String text) {
        // Despite the variable name, this is the calling thread's ID from Process.myTid, and it
        // fills the third bracket of the line.
        int pid = android.os.Process.myTid();
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        int stackDepth = TRACE_STACK_DEPTH;

        String filename;
        int line;
        String functionName;
        // With at least five frames, element 4 supplies the file, line and method; a shorter stack
        // logs Unknown.java, -1 and UnknownFunction instead.
        if (stackTraceElements.length >= stackDepth) {
            StackTraceElement stackElement = stackTraceElements[stackDepth - 1];
            filename = stackElement.getFileName();
            line = stackElement.getLineNumber();
            functionName = stackElement.getMethodName();
        } else {
            filename = "Unknown.java";
            line = -1;
            functionName = "UnknownFunction";
        }

        String finalSeqId = (seqID == null || seqID.length() <= 0) ? genSeqID() : seqID;
        return String.format(Locale.getDefault(), "[%s][MSDK][%d][%d][%s](%s:%d) %s : %s",
                level, gameID, pid, finalSeqId, filename, line, functionName, text);
    }

    private static synchronized String genSeqID() {
        // Joins the game ID, a fixed block, the Unix time in seconds and the pre-incremented
        // counter; with game ID 7 and the counter at 3, the ID ends in -<seconds>-4.
        return String.format(Locale.getDefault(), "%d-00000000-0000-0000-0000-000000000000-%d-%d",
                getGameID(),
                System.currentTimeMillis() / 1000L,
                ++seqNum);
    }

    public static void i(String text) {
        Log.i(TAG, format(TYPE_INFO, getGameID(), genSeqID(), text));
    }

    public static void w(String text) {
        Log.w(TAG, format(TYPE_WARNING, getGameID(), genSeqID(), text));
    }

    public static void e(String text) {
        Log.e(TAG, format(TYPE_ERROR, getGameID(), genSeqID(), text));
    }

    public static void d(String text) {
        Log.d(TAG, format(TYPE_DEBUG, getGameID(), genSeqID(), text));
    }
}
