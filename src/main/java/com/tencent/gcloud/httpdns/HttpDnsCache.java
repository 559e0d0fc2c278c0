/*
 * Keeps HTTP DNS answers in two static maps, one for IPv4 and one for IPv6, keyed by domain plus a
 * caller-chosen suffix. put stores a valid response and schedules an ExpireTask on
 * DnsExecutors.executor that drops that exact response after 75% of its TTL. The same task is also
 * registered in pendingTasks from inside the executor. clearCache empties both maps and, on the
 * executor, posts every registered task again so it runs at once and unregisters itself. The
 * getters read the maps directly and return null for keys that are absent.
 */
package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 域名解析结果缓存
 */
public final class HttpDnsCache {

    private static final Map<String, HttpDnsResponse> ipv4Cache = new ConcurrentHashMap<>();
    private static final Map<String, HttpDnsResponse> ipv6Cache = new ConcurrentHashMap<>();
    /**
     * Expiry tasks still waiting; this list is added to and iterated only inside runnables handed
     * to DnsExecutors.executor, and each task removes itself when it runs.
     */
    private static final List<Runnable> pendingTasks = new ArrayList<>();

    // 实际过期时间是TTL的75%
    private static long scaleTtl(final long ttl) {
        // A TTL of 60 gives 60 * 0.75 * 1000 = 45000 ms for postDelayed, and a TTL of 0 gives 0,
        // so the entry is removed almost at once.
        return (long) (ttl * 0.75 * 1000.0);
    }

    public static HttpDnsResponse getInet6(final String domain, final String keySuffix) {
        return ipv6Cache.get(buildKey(domain, keySuffix));
    }

    public static HttpDnsResponse getInet4(final String domain, final String keySuffix) {
        return ipv4Cache.get(buildKey(domain, keySuffix));
    }

    private static String buildKey(String domain, String keySuffix) {
        // Both maps use this format, so domain "a.com" with suffix "v4" becomes "a.com_v4"; a null
        // suffix becomes the text "null".
        return domain + "_" + keySuffix;
    }

    public static void clearCache() {
        DnsLog.d("Cache clean.");
        ipv4Cache.clear();
        ipv6Cache.clear();

        // Runs on the executor so the loop sees the registrations queued by earlier put calls;
        // each pending task is posted to run now instead of waiting for its delay.
        DnsExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                for(Runnable task : pendingTasks) {
                    DnsExecutors.executor.post(task);
                }
            }
        });
    }

    public static boolean put(String domain, String keySuffix, HttpDnsResponse response) {
        // An empty domain, or a response with neither IPv4 nor IPv6 addresses, returns false with
        // nothing cached or scheduled.
        if (TextUtils.isEmpty(domain) || HttpDnsResponse.isValid(response) == false) {
            return false;
        }

        ExpireTask task;
        // The family of the first address, fixed when the HttpDnsResponse was built, picks the
        // map; a newer put for the same key replaces the older response, and the older task then
        // leaves the newer one in place.
        if (response.isInet6()) {
            DnsLog.d("Cache for %s(Inet6).", buildKey(domain, keySuffix));
            ipv6Cache.put(buildKey(domain, keySuffix), response);
            task = new ExpireTask(domain, keySuffix, true, response);
        } else {
            DnsLog.d("Cache for %s.", buildKey(domain, keySuffix));
            ipv4Cache.put(buildKey(domain, keySuffix), response);
            task = new ExpireTask(domain, keySuffix, false, response);
        }

        DnsExecutor executor = DnsExecutors.executor;
        final ExpireTask finalTask = task;
        // Registration goes through execute instead of adding directly, so pendingTasks is only
        // touched from executor runnables.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingTasks.add(finalTask);
            }
        });
        // Scheduled separately from the registration above; when it runs, the task removes itself
        // from pendingTasks.
        executor.postDelayed(task, scaleTtl(response.getTtl()));
        return true;
    }

    /**
     * Removes one key from the matching family map, only while it still holds the response this
     * task was scheduled for, so a newer entry for the key keeps its own lifetime. It then
     * unregisters itself from pendingTasks even when the domain is empty.
     */
    private static class ExpireTask implements Runnable {

        private final String domain;
        /**
         * Holds the keySuffix given to put; it is used only to rebuild the cache key.
         */
        private final String dnsType;
        private final boolean inet6;
        private final HttpDnsResponse response;

        public ExpireTask(String domain, String dnsType, boolean inet6, HttpDnsResponse response) {
            this.domain = domain;
            this.dnsType = dnsType;
            this.inet6 = inet6;
            this.response = response;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(domain) == false) {
                if (inet6) {
                    DnsLog.d("Remove cache of %s(Inet6) which is expired.", buildKey(domain, dnsType));
                    ipv6Cache.remove(buildKey(domain, dnsType), response);
                } else {
                    DnsLog.d("Remove cache of %s which is expired.", buildKey(domain, dnsType));
                    ipv4Cache.remove(buildKey(domain, dnsType), response);
                }
            }
            pendingTasks.remove(this);
        }
    }
}
