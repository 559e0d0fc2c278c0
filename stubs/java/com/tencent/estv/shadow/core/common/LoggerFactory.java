package com.tencent.estv.shadow.core.common;

/**
 * Stand-in for the plugin framework's logging (outside this project).
 */
public class LoggerFactory {
    private static volatile ILoggerFactory factory;

    public static void setILoggerFactory(ILoggerFactory loggerFactory) {
        factory = loggerFactory;
    }

    public static void log(int priority, String tag, String message) {
        if (factory != null) {
            factory.println(priority, tag, message);
        }
    }
}
