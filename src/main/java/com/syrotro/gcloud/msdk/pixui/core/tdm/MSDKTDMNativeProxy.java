/*
 * Wraps the TDataMaster reporting SDK through reflection. getTDMInstance fetches its singleton,
 * and each report method looks up the target method by signature and invokes it on that instance.
 * Each report runs on its own new thread, so callers never block, and failures are only logged.
 * reportLog adds the game ID and reports under source 2003 with event name "log".
 */
package com.syrotro.gcloud.msdk.pixui.core.tdm;

import android.content.Context;

import com.syrotro.gcloud.msdk.pixui.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXINI;
import com.tdatamaster.tdm.TDataMaster;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * TDM组件Proxy。
 */
public class MSDKTDMNativeProxy {

    private static final String TDM_CLASS_NAME = "com.tdatamaster.tdm.TDataMaster";
    public static final int TDM_MSDK_SRC_ID = 2003;

    private static Object getTDMInstance() {
        Object tdm = null;
        try {
            // getInstance is static, so it is invoked with a null receiver. Any reflection failure
            // is logged and yields null.
            Method method = TDataMaster.class.getMethod("getInstance");
            tdm = method.invoke(null);
        } catch (Exception e) {
            MSDKLog.w("", "get TDM failed : " + e.getMessage());
        }
        return tdm;
    }

    /**
     * 初始化。
     *
     * @param context android.content.Context
     */
    public static boolean initialize(Context context) {

        MSDKLog.d("", "initTDM start");

        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                // True is returned only when the reflective call completes without throwing.
                Method method = tdm.getClass().getMethod("initialize");
                method.invoke(tdm);
                return true;
            } else {
                MSDKLog.d("", " tdm is null");
            }

        } catch (Exception e) {
            // Reflection exceptions such as InvocationTargetException can carry a null message,
            // hence the fallback text.
            MSDKLog.w("", e.getMessage() == null ? "failed with invocation of initialize" : e.getMessage());
        }
        return false;
    }

    /**
     * 上报日志通用函数。
     *
     * @param srcID       来源ID
     * @param eventName   事件名
     * @param dataAsBytes 数据流
     */
    public static void reportBinary(final int srcID, final String eventName, final String dataAsBytes) {
        // A new thread is started per report, so reports made in quick succession carry no
        // ordering guarantee.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getBytes uses the platform default charset, and the byte count, not the
                    // character count, is passed. For example, "é" is 2 bytes in UTF-8.
                    byte[] data = dataAsBytes.getBytes();
                    Method method = TDataMaster.class.getMethod("reportBinary", int.class, String.class, byte[].class, int.class);
                    // If getTDMInstance returned null, invoking the instance method throws, and
                    // that is caught and logged here.
                    method.invoke(getTDMInstance(), srcID, eventName, data, data.length);
                } catch (Exception e) {
                    MSDKLog.w("", "reportBinary error: " + e.getMessage());
                }

            }
        }).start();
    }

    /**
     * 上报日志通用函数。
     *
     * @param srcID     来源ID
     * @param eventName 事件名
     * @param map       Key-Value格式数据
     */
    public static void reportEvent(final int srcID, final String eventName, final Map<String, String> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = TDataMaster.class.getMethod("reportEvent", int.class, String.class, Map.class);
                    method.invoke(getTDMInstance(), srcID, eventName, map);
                } catch (Exception e) {
                    MSDKLog.w("", "reportEvent error: " + e.getMessage());
                }

            }
        }).start();
    }


    /**
     * 上报文件。
     *
     * @param srcID    来源ID
     * @param name     事件名
     * @param realPath 文件路径
     */
    public static void reportFile(final int srcID, final String name, final String realPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is read on the worker thread. A null result ends the report with only a
                // log line.
                byte[] fileData = MSDKFile.readFileWithReturnByte(realPath);
                if (null == fileData) {
                    MSDKLog.e("", "readFile error: byte is null");
                    return;
                }
                try {
                    Method method = TDataMaster.class.getMethod("reportBinary", int.class, String.class, byte[].class, int.class);
                    method.invoke(getTDMInstance(), srcID, name, fileData, fileData.length);
                } catch (Exception e) {
                    MSDKLog.e("", "reportFile error: " + e.getMessage());
                }

            }
        }).start();
    }

    public static void reportLog(Map<String, String> map) {

        // Writes into the caller's map, so it must be mutable. An existing "gid" entry is
        // overwritten, and the same map is then read on another thread.
        map.put("gid", String.valueOf(MSDKPIXINI.getGameID()));

        reportEvent(TDM_MSDK_SRC_ID, "log", map);
    }

}
