/*
 * Resolves a domain to a result and reports how many attempts were made.
 */
package com.tencent.gcloud.httpdns;

/**
 * 域名解析接口
 */
public interface DnsResolver<T extends DnsResult> {

    int getAttemptCount();

    T resolve(String domain);
}
