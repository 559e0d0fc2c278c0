/*
 * Holds one HTTP DNS answer: its addresses, a TTL and the client IP the server reported. The
 * constructor normalizes the address array so that every kept address shares the family of the
 * first one, and that family sets isV4 or isV6. isValid, HttpDnsCache and getFirstIp rely on these
 * flags. If the first address belongs to neither family, the array is swapped for
 * DnsConstants.DEFAULT_IPS and both flags stay false.
 */
package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * Http域名解析结果
 */
public final class HttpDnsResponse extends DnsResult {
    /**
     * Shared instance returned on failures; its TTL stays 0 and its client IP stays "0" because
     * both inputs are null or zero.
     */
    private static final HttpDnsResponse EMPTY = new HttpDnsResponse(null, 0, null);

    private long ttl = 0;
    private String clientIp = "0";
    private String ipListCache = null;
    private boolean isV4 = false;
    private boolean isV6 = false;

    public HttpDnsResponse(String[] ips, long ttl, String clientIp) {
        super(ips);
        normalize();
        // A TTL of zero or less keeps the default 0, and an empty client IP keeps "0".
        if (0 < ttl) {
            this.ttl = ttl;
        }
        if (!TextUtils.isEmpty(clientIp)) {
            this.clientIp = clientIp;
        }
    }

    public static boolean isValid(HttpDnsResponse result) {
        return null != result && (result.isV4 || result.isV6);
    }

    public static HttpDnsResponse empty() {
        return EMPTY;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getFirstIp() {
        if (isValid(this)) {
            return ipArr[0];
        } else {
            return "0";
        }
    }

    public String getIpList() {
        if (ipListCache == null) {
            StringBuilder sbProxyIps = new StringBuilder();
            for (String ip : ipArr) {
                if (!CodecUtils.isValidIp(ip)) {
                    sbProxyIps.setLength(0);
                    break;
                }
                sbProxyIps.append(ip).append(",");
            }
            if (sbProxyIps.length() > 0) {
                sbProxyIps.setLength(sbProxyIps.length() - 1);
            }
            ipListCache = sbProxyIps.toString();
            if (TextUtils.isEmpty(ipListCache)) {
                ipListCache = "";
            }
        }
        return ipListCache;
    }

    public long getTtl() {
        return ttl;
    }

    public boolean isInet6() {
        return isV6;
    }

    public boolean isInet4() {
        return isV4;
    }

    @Override
    public String toString() {
        return "HttpDnsResponse{" + "mTtl=" + ttl + ", mClientIp='" + clientIp + '\'' + ", mIpArr='" + Arrays.toString(ipArr) + '\''
                + '}';
    }

    private void normalize() {
        int arrSize = ipArr.length;
        if (arrSize == 0) {
            return;
        }

        isV4 = CodecUtils.isIpv4(ipArr[0]);
        if (!isV4) {
            isV6 = CodecUtils.isIpv6(ipArr[0]);
        }

        // 第一个ip非法
        if (!isV4 && !isV6) {
            // Nothing more is checked, so both flags remain false and isValid reports this
            // response as invalid.
            ipArr = DnsConstants.DEFAULT_IPS;
            return;
        }

        // 检查其余ip
        int validNum = arrSize;
        for (int i = 1; i < arrSize; i++) {
            String ip = ipArr[i];
            if (isV4) {
                if (!CodecUtils.isIpv4(ip)) {
                    ipArr[i] = "0";
                    validNum--;
                }
            } else if (isV6) {
                if (!CodecUtils.isIpv6(ip)) {
                    ipArr[i] = "0";
                    validNum--;
                }
            }
        }

        // 部分ip非法,则去除
        if (validNum != arrSize) {
            String[] arr = ipArr;
            ipArr = new String[validNum];
            int newIndex = ipArr.length - 1;
            for (int i = arrSize - 1; i >= 0 && newIndex >= 0; i--) {
                String ip = arr[i];
                if (!"0".equals(ip)) {
                    ipArr[newIndex] = ip;
                    newIndex--;
                }
            }
        }
    }
}
