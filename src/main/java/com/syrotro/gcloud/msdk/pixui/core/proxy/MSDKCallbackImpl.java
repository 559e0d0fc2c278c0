/*
 * Builds a dynamic proxy for the interface named by callbackInterfacePath, so that every call made
 * on it goes to a MSDKCallbackProxy holding the given class and method names. It returns null when
 * the interface class can't be loaded or the proxy can't be made.
 */
package com.syrotro.gcloud.msdk.pixui.core.proxy;

import java.lang.reflect.Proxy;

public class MSDKCallbackImpl {

    public String classPath;

    MSDKCallbackImpl(String classPath) {
        this.classPath = classPath;
    }

    /**
     * 创建MsdkCallback对象
     */
    public static Object CreateCallback(String callbackInterfacePath, String mClassName, String mMethodName) {
        Object proxy = null;

        try {
            Class[] cl = new Class[1];
            cl[0] = Class.forName(callbackInterfacePath);
            // The proxy uses the interface's own class loader, so the interface must be visible to
            // that loader as well as to Class.forName.
            proxy = Proxy.newProxyInstance(cl[0].getClassLoader(), cl, new MSDKCallbackProxy(mClassName, mMethodName));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return proxy;
    }

}
