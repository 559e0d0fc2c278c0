/*
 * Keeps a global list of log nodes and forwards each log call to all of them in the order they
 * were registered. Every access locks on the class, so a node added from another thread while
 * dispatch runs waits until the dispatch finishes.
 */
package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.base.log.ILogNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 日志节点注册
 */
public final class LogRegistry {

    private static final List<ILogNode> nodes = new ArrayList<ILogNode>();

    public static void addNode(ILogNode logNode) {
        // Null nodes are ignored; a node added twice receives each message twice.
        if (null != logNode) {
            synchronized (LogRegistry.class) {
                nodes.add(logNode);
            }
        }
    }

    public static int nodeCount() {
        synchronized (LogRegistry.class) {
            return nodes.size();
        }
    }

    public static void dispatch(int level, String tag, String format, Throwable ti) {
        synchronized (LogRegistry.class) {
            Iterator<ILogNode> iterator = nodes.iterator();
            while (iterator.hasNext()) {
                iterator.next().println(level, tag, format, ti);
            }
        }
    }
}
