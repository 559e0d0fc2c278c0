/*
 * Constants shared by the HTTP-DNS code.
 */
package com.tencent.gcloud.httpdns;

public final class DnsConstants {
    /** What a response holds when its first IP is not valid: "0", the value for no IP. */
    public static final String[] DEFAULT_IPS = {"0"};
}
