package com.syrotro.gcloud.msdk.pixui.core.tools;

import android.content.Context;
import android.util.Log;

import com.syrotro.gcloud.msdk.pixui.core.log.MSDKPIXLogger;

/**
 * The PixUI module's log switch board over MSDKPIXLogger: debug lines only in debug mode, and
 * nothing when the log is closed.
 */
public class MSDKLog {
    private static final String FORCE_DEBUG_TAG = "MSDKPIX";
    private static volatile boolean isDebug;
    private static volatile boolean isForceDebug;
    private static volatile boolean isCloseLog;
    private static volatile boolean isUseXLog;

    /** Debug lines are forced on when the device's log level for MSDKPIX is DEBUG. */
    public static void initForceDebug(Context context) {
        isForceDebug = Log.isLoggable(FORCE_DEBUG_TAG, Log.DEBUG);
    }

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void setIsCloseLog(boolean close) {
        isCloseLog = close;
    }

    public static void setIsUseXLog(boolean useXLog) {
        isUseXLog = useXLog;
    }

    public static void setGameID(int gameID) {
        MSDKPIXLogger.setGameID(gameID);
    }

    public static void d(String seqID, String text) {
        if (!isCloseLog && (isDebug || isForceDebug)) {
            MSDKPIXLogger.d(seqID, text);
        }
    }

    public static void w(String seqID, String text) {
        if (!isCloseLog) {
            MSDKPIXLogger.w(seqID, text);
        }
    }

    public static void e(String seqID, String text) {
        if (!isCloseLog) {
            MSDKPIXLogger.e(seqID, text);
        }
    }
}
