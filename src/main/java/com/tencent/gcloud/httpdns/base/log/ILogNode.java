/*
 * Receives each log line with its level, tag, text and optional throwable.
 */
package com.tencent.gcloud.httpdns.base.log;

/**
 * A place that HTTP-DNS log lines are written to, added through LogRegistry.addNode.
 */
public interface ILogNode {
    void println(int level, String tag, String msg, Throwable tr);
}
