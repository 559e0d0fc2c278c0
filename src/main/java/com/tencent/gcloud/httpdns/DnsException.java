/*
 * Checked exception that carries only a message for domain resolution failures.
 */
package com.tencent.gcloud.httpdns;

/**
 * 域名解析异常
 */
public class DnsException extends Exception {

    public DnsException(String errorMessage) {
        super(errorMessage);
    }
}
