/*
 * Checks the form of IP address text and wraps standard Base64.
 */
package com.tencent.gcloud.httpdns;

import java.net.InetAddress;
import java.util.Base64;
import java.util.regex.Pattern;

public final class CodecUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6_CHARS = Pattern.compile("^[0-9a-fA-F:.]+$");

    public static boolean isIpv4(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static boolean isIpv6(String ip) {
        // A quick filter comes first: the text must hold a colon and only hex digits, colons and
        // dots, so host names never reach the parser.
        if (ip == null || ip.indexOf(':') < 0 || !IPV6_CHARS.matcher(ip).matches()) {
            return false;
        }
        try {
            // A literal with ':' is parsed in place; no lookup is made.
            return InetAddress.getByName(ip).getAddress().length == 16;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValidIp(String ip) {
        return isIpv4(ip) || isIpv6(ip);
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Throws IllegalArgumentException for text that is not valid Base64.
     */
    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
