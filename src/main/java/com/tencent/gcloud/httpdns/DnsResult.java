/*
 * Never holds a null array: null input becomes an empty one.
 */
package com.tencent.gcloud.httpdns;

/**
 * A domain's resolved IPs.
 */
public class DnsResult {
    protected String[] ipArr;

    public DnsResult(String[] ips) {
        ipArr = ips == null ? new String[0] : ips;
    }
}
