package com.tencent.gcloud.httpdns;

import java.util.Arrays;

/**
 * 本地域名解析的结果
 */
public final class LocalDnsResponse extends DnsResult {
    private static final LocalDnsResponse EMPTY = new LocalDnsResponse(null);

    /**
     * Shared by getFirstIpv4 and getIpv4List: whichever runs first sets the value both return
     * afterwards. firstIpv6Cache is shared the same way.
     */
    private String firstIpv4Cache = null;
    private String firstIpv6Cache = null;

    public LocalDnsResponse(String[] ips) {
        super(ips);
    }

    public static LocalDnsResponse empty() {
        return EMPTY;
    }

    /**
     * Returns "0" when no IPv4 entry exists.
     */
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
        if (firstIpv4Cache == null) {
            firstIpv4Cache = "0";
            sbProxyIps = new StringBuilder();
            for (String ip : ipArr) {
                if (CodecUtils.isIpv4(ip)) {
                    sbProxyIps.append(ip).append(",");
                }
            }
            if (sbProxyIps.length() > 0) {
                sbProxyIps.setLength(sbProxyIps.length() - 1);
                firstIpv4Cache = sbProxyIps.toString();
            }
        }
        return firstIpv4Cache;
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
        if (firstIpv6Cache == null) {
            firstIpv6Cache = "0";
            sbProxyIps = new StringBuilder();
            for (String ip : ipArr) {
                if (CodecUtils.isIpv6(ip)) {
                    sbProxyIps.append(ip).append(",");
                }
            }
            if (sbProxyIps.length() > 0) {
                sbProxyIps.setLength(sbProxyIps.length() - 1);
                firstIpv6Cache = sbProxyIps.toString();
            }
        }
        return firstIpv6Cache;
    }

    /**
     * Returns the internal array itself, so changes made by callers show up here.
     */
    public String[] getIps() {
        return ipArr;
    }

    @Override
    public String toString() {
        return "LocalDnsResponse{" + "mIpArr='" + Arrays.toString(ipArr) + '\'' + '}';
    }
}
