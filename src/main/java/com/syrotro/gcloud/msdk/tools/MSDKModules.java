package com.syrotro.gcloud.msdk.tools;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance of each channel class, made by name on first use.
 */
public class MSDKModules {
    private static final MSDKModules instance = new MSDKModules();
    private final ConcurrentHashMap<String, Object> channels = new ConcurrentHashMap<String, Object>();

    public static MSDKModules getInstance() {
        return instance;
    }

    /** The instance of className, or null when there is no such class of that type. */
    public Object getChannelInstance(Class<?> type, String className) {
        Object channel = channels.get(className);
        if (channel == null) {
            try {
                Class<?> clazz = Class.forName(className);
                if (!type.isAssignableFrom(clazz)) {
                    return null;
                }
                channel = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
            Object previous = channels.putIfAbsent(className, channel);
            if (previous != null) {
                channel = previous;
            }
        }
        return channel;
    }
}
