package com.syrotro.gcloud.msdk.pixui.core.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Forwards each call made on a callback to the public static method of that name in the given
 * class, with the same parameters.
 */
public class MSDKCallbackProxy implements InvocationHandler {
    private final String className;
    private final String methodName;

    public MSDKCallbackProxy(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    return className + "." + methodName;
            }
        }
        Method target = Class.forName(className).getMethod(methodName, method.getParameterTypes());
        return target.invoke(null, args);
    }
}
