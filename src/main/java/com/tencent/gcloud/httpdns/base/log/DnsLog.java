/*
 * Formats HTTP-DNS log text and hands it, with a level and the HttpDns tag, to LogRegistry.
 */
package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

import com.tencent.gcloud.httpdns.LogRegistry;

/**
 * HTTP-DNS logging: each line is formatted and written to every node added to LogRegistry.
 */
public final class DnsLog {
    public static final String TAG = "HttpDns";

    public static void d(String format, Object... args) {
        LogRegistry.dispatch(Log.DEBUG, TAG, format(format, args), null);
    }

    public static void w(String format, Object... args) {
        LogRegistry.dispatch(Log.WARN, TAG, format(format, args), null);
    }

    private static String format(String format, Object... args) {
        // With no args the text is used as it is, so a message ending in "50%" never reaches
        // String.format, which would throw on it.
        return args.length == 0 ? format : String.format(format, args);
    }
}
