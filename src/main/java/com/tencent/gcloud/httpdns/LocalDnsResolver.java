/*
 * Resolves a domain through the system resolver, using a network chosen by NetworkSelectorFactory
 * for network types 0 to 4 and InetAddress.getAllByName for any other type. An empty domain, a
 * null context, a missing selector or any exception yields the shared empty LocalDnsResponse
 * instead of an error. It makes a single attempt, so getAttemptCount reports 0.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.net.InetAddress;

public class LocalDnsResolver implements DnsResolver<LocalDnsResponse> {

    private final int networkType;
    private final Context context;

    public LocalDnsResolver(Context context, int networkType) {
        this.context = context;
        this.networkType = networkType;
    }

    @Override
    public int getAttemptCount() {
        return 0;
    }

    @Override
    public LocalDnsResponse resolve(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return LocalDnsResponse.empty();
        }

        DnsLog.d("LocalDns(domain:%s) start.", domain);
        try {
            // Types 0 to 4 never fall back to InetAddress; without a context or a selector they
            // return the empty response.
            if (this.networkType > -1 && this.networkType < 5) {
                if (null != context) {
                    NetworkSelector selector = NetworkSelectorFactory.getSelector(context, this.networkType);
                    if (null != selector) {
                        String[] ips = selector.resolveHost(domain);
                        return new LocalDnsResponse(ips);
                    }
                }
                return LocalDnsResponse.empty();
            }

            return DnsResultParser.parseLocalDnsResponse(InetAddress.getAllByName(domain));
        } catch (Exception e) {
            return LocalDnsResponse.empty();
        }
    }

    @Override
    public String toString() {
        return "LocalDnsImpl{}";
    }
}
