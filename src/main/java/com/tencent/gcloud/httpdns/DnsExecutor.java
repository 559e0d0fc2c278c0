/*
 * Executor that also accepts tasks to run soon or after a delay given in milliseconds.
 */
package com.tencent.gcloud.httpdns;

import java.util.concurrent.Executor;

/**
 * 过期时间等任务执行接口
 */
public interface DnsExecutor extends Executor {
    void post(final Runnable r);
    void postDelayed(final Runnable r, long delayMs);
}
