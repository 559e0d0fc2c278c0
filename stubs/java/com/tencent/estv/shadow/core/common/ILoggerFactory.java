package com.tencent.estv.shadow.core.common;

/**
 * Stand-in for the plugin framework's logging (outside this project): where its lines go.
 */
public interface ILoggerFactory {
    void println(int priority, String tag, String message);
}
