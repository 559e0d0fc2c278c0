/*
 * Dispatch uses the method name alone, so any interface method named onConfirm or onCancel reaches
 * the subclass whatever its parameters.
 */
package com.syrotro.gcloud.msdk.core.policy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Invocation handler for a proxy of the popup module's callback interface, which is only known at
 * run time. Calls are routed by method name to onConfirm and onCancel.
 */
public abstract class MSDKPolicyPopupCallbackProxy implements InvocationHandler {

    public abstract void onConfirm();

    public abstract void onCancel();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "onConfirm":
                onConfirm();
                return null;
            case "onCancel":
                onCancel();
                return null;
            // The proxy routes hashCode, equals and toString here as well. These cases give
            // identity behaviour; without them hashCode would return null and fail when unboxed to
            // int.
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return getClass().getName();
            // Other methods get null, which only works for void or object return types.
            default:
                MSDKPolicyLog.e("unknown popup callback: " + method.getName());
                return null;
        }
    }
}
