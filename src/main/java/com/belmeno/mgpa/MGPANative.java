/*
 * Loads the native library at most once per process and declares the static Java entry points into
 * it. tryLoadLibrary records success in a static flag, so later calls return true without
 * reloading, while a failed load leaves the flag false and lets the next call try again. A native
 * method called before its library is loaded throws UnsatisfiedLinkError. The synchronized natives
 * share one lock, the class object.
 */
package com.belmeno.mgpa;

import android.content.Context;

import com.belmeno.mgpa.gradish.LibraryLoader;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

public final class MGPANative {
    /**
     * Set only by tryLoadLibrary. Once true it is never cleared, so a successful load is
     * remembered for the life of the process.
     */
    private static boolean sIsSupportGradishWrapper = false;

    /**
     * 是否开启日志
     */
    private static boolean isDebug() {
        return LogUtil.isDebugLogOpen();
    }

    //是否开启Gradish调试ID上报
    private static boolean isGradishDebugIDEnable() {
        return DataRecorder.isDebugIdReportOpen();
    }

    private static boolean isGradishEnable() {
        return DataRecorder.isSafeUniqueIdReportOpen();
    }


    /**
     * 加载so
     * @return 加载是否成功
     */
    public static boolean tryLoadLibrary() {
        // This short-circuit skips both the loader call and the log lines on every call after the
        // first success.
        if (sIsSupportGradishWrapper) {
            return true;
        }
        // A false result is stored too, so a failed attempt does not block a later retry.
        sIsSupportGradishWrapper = LibraryLoader.loadLibrary(AppUtil.getAppContext(), "tgpa");

        if (sIsSupportGradishWrapper) {
            LogUtil.print("load native lib success!!!");
        } else {
            LogUtil.error("load native lib failed!!!");
        }
        return sIsSupportGradishWrapper;
    }

    //Java层与Native层交互接口定义-----------------------------------开始

    //初始化
    public static native void init();

    //获取key
    public static native String getKey();

    //获取IV参数
    public static native String getIVParameter();


    /**
     * Because this and the other static synchronized natives lock on MGPANative.class, no two of
     * them, for example dbg and zkf, can run at the same time on different threads. The
     * unsynchronized natives take no such lock.
     */
    public static synchronized native String dbg();

    public static native boolean isRouterAvailable();

    public static native int handleInit(String productName,
                                        String pkgName,
                                        String gfxType,
                                        int level,
                                        int encryptKeyType);

    public static native int handleHandshake(String apiUrl,
                                             String towerApiUrl,
                                             int towerPort,
                                             String token);

    /**
     * 路由是否支持
     * @param apiUrl
     * @param towerPort
     * @param zone
     * @param enableGoSocket
     * @return
     */
    public static native boolean isRouterSupported(String apiUrl,
                                                   int towerPort,
                                                   int zone,
                                                   boolean enableGoSocket);

    public static synchronized native String zkf_v8(Context ctx);

    public static synchronized native String yje_v8(Context ctx);

    public static native String handleFetchTuples();

    public static native int handleUpdateTuples(String tuples);

    public static synchronized native String zkf(Context ctx);

    public static synchronized native String yje(Context ctx);

    public static native int handleReportData(String key, String value);

    public static native String handleGetParam(int paramId);

    public static native int handleClose();

    //心跳包
    public static native int handleHeartBeat();

    public static synchronized native boolean yje_larysvc(Context ctx);

    public static native long getThreadAffinity(int pid, int set_size);

    public static native boolean setThreadAffinity(int tid, int[] cpuset, int actual_size);

    public static synchronized native String live(Context ctx);
}
