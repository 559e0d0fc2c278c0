/*
 * A shared DnsExecutor, backed by a scheduled pool, for immediate and delayed work.
 */
package com.tencent.gcloud.httpdns;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The executor that the cache's expiry tasks run on: one thread, and every task is queued.
 */
public final class DnsExecutors {
    public static final DnsExecutor executor = new DnsExecutor() {
        private final ScheduledThreadPoolExecutor thread = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "HttpDnsExecutor");
            // A daemon thread does not keep the JVM from exiting while tasks wait.
            t.setDaemon(true);
            return t;
        });

        @Override
        public void execute(Runnable r) {
            thread.execute(r);
        }

        @Override
        public void post(Runnable r) {
            // post behaves exactly like execute: both queue the task to run as soon as the thread
            // is free.
            thread.execute(r);
        }

        @Override
        public void postDelayed(Runnable r, long delayMs) {
            thread.schedule(r, delayMs, TimeUnit.MILLISECONDS);
        }
    };
}
