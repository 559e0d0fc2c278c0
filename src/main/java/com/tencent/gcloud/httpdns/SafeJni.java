/*
 * Wraps the native calls in Jni so that a missing library or a native error never throws to
 * callers. The static block tries once, when the class is first used, to load the HttpDnsCore
 * library and logs a warning if that fails. Each method then catches any Throwable and returns a
 * fallback: 0, an empty string, nothing, or null.
 */
package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.base.jni.Jni;
import com.tencent.gcloud.httpdns.base.log.DnsLog;

/**
 * 安全版的Jni的访问封装方式
 */
public final class SafeJni {

    static {
        try {
            System.loadLibrary("HttpDnsCore");
        } catch (Throwable e) {
            DnsLog.w("Load httpdns so failed, exception:" + e);
        }
    }

    public static int getNetworkStack(int netType) {
        int ret = 0;
        try {
            ret = Jni.getNetworkStack(netType);
        } catch (Throwable e) {
            DnsLog.w("Get network stack failed");
        }
        return ret;
    }

    public static String getDnsKey() {
        String ret = "";
        try {
            ret = Jni.getDnsKey();
        } catch (Throwable e) {
            DnsLog.w("Get Dns Key failed");
        }
        return ret;
    }

    public static void setDnsKey(String key) {
        try {
            Jni.setDnsKey(key);
        } catch (Throwable e) {
            DnsLog.w("Set Dns Key failed");
        }
    }

    public static byte[] encryptPayload(final byte[] srcBytes, final String key, int plusOrMinus) {
        byte[] retBytes = null;
        try {
            // Returns null when the native call fails, so callers have to handle a null array.
            retBytes = Jni.dnsCrypt(srcBytes, key, plusOrMinus);
        } catch(Throwable e) {
            DnsLog.w("dns Crypt failed");
        }
        return retBytes;
    }
}
