/*
 * Declares native methods only; calling any of them before the HttpDnsCore library is loaded
 * throws UnsatisfiedLinkError.
 */
package com.tencent.gcloud.httpdns.base.jni;

/**
 * The natives of libHttpDnsCore, which SafeJni loads and wraps.
 */
public final class Jni {
    public static native int getNetworkStack(int netType);

    public static native String getDnsKey();

    public static native void setDnsKey(String key);

    public static native byte[] dnsCrypt(byte[] src, String key, int plusOrMinus);
}
