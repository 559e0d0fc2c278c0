package com.bytedance.android.dy.sdk.api.service;

import java.lang.reflect.Type;

/**
 * Stand-in for the live-broadcast runtime (outside this project): turns a service into an object of
 * one type, and an object of that type into a service.
 */
public abstract class DSServiceProvider {
    private final Type type;
    private final String packageName;
    private final String serviceName;

    public DSServiceProvider(Type type, String packageName, String serviceName) {
        this.type = type;
        this.packageName = packageName;
        this.serviceName = serviceName;
    }

    public Type getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public abstract Object fromService(DSService service);

    public abstract DSService toService(Object obj);
}
