package com.bytedance.android.dy.sdk.api.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the live-broadcast runtime (outside this project): a set of named functions that one
 * side offers the other. A call to a name with no function does nothing and returns null.
 */
public class DSService {
    private final String name;
    private final Map<String, DSServiceFunction> functions = new ConcurrentHashMap<String, DSServiceFunction>();

    public DSService(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void register(String packageName, String functionName, DSServiceFunction function) {
        functions.put(functionName, function);
    }

    public Object onInvoke(String functionName, Object... args) {
        DSServiceFunction function = functions.get(functionName);
        return function == null ? null : function.onInvoke(args);
    }
}
