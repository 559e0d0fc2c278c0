/*
 * Wraps the addresses from a local lookup, which may mix IPv4 and IPv6, and derives per-family
 * views on demand. Each getter scans the array once, caches its string, and yields "0" when no
 * address of that family exists.
 */
package com.tencent.gcloud.httpdns;

import java.util.Arrays;

/**
 * 本地域名解析的结果
 */
public final class LocalDnsResponse extends DnsResult {
    private static final LocalDnsResponse EMPTY = new LocalDnsResponse(null);

    /**
     * Each getter keeps its own answer, so getFirstIpv4 and getIpv4List (and the IPv6 pair) give
     * theirs in either order.
     */
    private String firstIpv4Cache = null;
    private String firstIpv6Cache = null;
    private String ipv4ListCache = null;
    private String ipv6ListCache = null;

    public LocalDnsResponse(String[] ips) {
        super(ips);
    }

    public static LocalDnsResponse empty() {
        return EMPTY;
    }

    public String getFirstIpv4() {
        if (firstIpv4Cache == null) {
            firstIpv4Cache = "0";
            for (String ip : ipArr) {
                if (CodecUtils.isIpv4(ip)) {
                    firstIpv4Cache = ip;
                    break;
                }
            }
        }
        return firstIpv4Cache;
    }

    public String getIpv4List() {
        StringBuilder sbProxyIps;
        if (ipv4ListCache == null) {
            ipv4ListCache = "0";
            sbProxyIps = new StringBuilder();
            for (String ip : ipArr) {
                if (CodecUtils.isIpv4(ip)) {
                    sbProxyIps.append(ip).append(",");
                }
            }
            if (sbProxyIps.length() > 0) {
                sbProxyIps.setLength(sbProxyIps.length() - 1);
                ipv4ListCache = sbProxyIps.toString();
            }
        }
        return ipv4ListCache;
    }

    public String getFirstIpv6() {
        if (firstIpv6Cache == null) {
            firstIpv6Cache = "0";
            for (String ip : ipArr) {
                if (CodecUtils.isIpv6(ip)) {
                    firstIpv6Cache = ip;
                    break;
                }
            }
        }
        return firstIpv6Cache;
    }

    public String getIpv6List() {
        StringBuilder sbProxyIps;
        if (ipv6ListCache == null) {
            // "0" when there is no IPv6 address, otherwise the IPv6 addresses joined by commas;
            // the example above gives "::1".
            ipv6ListCache = "0";
            sbProxyIps = new StringBuilder();
            for (String ip : ipArr) {
                if (CodecUtils.isIpv6(ip)) {
                    sbProxyIps.append(ip).append(",");
                }
            }
            if (sbProxyIps.length() > 0) {
                sbProxyIps.setLength(sbProxyIps.length() - 1);
                ipv6ListCache = sbProxyIps.toString();
            }
        }
        return ipv6ListCache;
    }

    /**
     * Returns the internal array itself, so changes made by the caller affect getter results that
     * are not yet cached.
     */
    public String[] getIps() {
        return ipArr;
    }

    @Override
    public String toString() {
        return "LocalDnsResponse{" + "mIpArr='" + Arrays.toString(ipArr) + '\'' + '}';
    }
}
