/*
 * Registers a fixed set of service providers and looks services up through DSServiceManager, with
 * every helper here passing the literal package "host". init builds eight provider instances and
 * registers each under its own service name and package name, and the hasInit flag turns later
 * calls into no-ops. get, register and the Provider base class all use that same package string.
 * So services fetched with get, functions added with register and providers made from Provider all
 * share one package.
 */
package com.bytedance.android.openlive.broadcast.stub.dsapi;

import com.bytedance.android.dy.sdk.api.service.DSService;
import com.bytedance.android.dy.sdk.api.service.DSServiceFunction;
import com.bytedance.android.dy.sdk.api.service.DSServiceProvider;
import com.bytedance.android.openlive.broadcast.api.IBroadcastApi;
import com.bytedance.android.openlive.broadcast.api.IBroadcastAuth;
import com.bytedance.android.openlive.broadcast.stub.dsapi.provider.BroadcastApiProvider;
import com.bytedance.android.openlive.broadcast.stub.dsapi.provider.BroadcastAuthProvider;
import com.bytedance.android.openlive.broadcast.stub.dsapi.provider.BroadcastLocationViewProvider;
import com.bytedance.android.openlive.broadcast.stub.dsapi.provider.DouyinBroadcastBridgeCallbackProvider;
import com.bytedance.android.openlive.broadcast.stub.dsapi.provider.DouyinBroadcastBridgeProvider;
import com.bytedance.android.openlive.broadcast.stub.dsapi.provider.DouyinBroadcastCallbackProvider;
import com.bytedance.android.openlive.broadcast.stub.dsapi.provider.DouyinBroadcastDelegateCallbackProvider;
import com.bytedance.android.openlive.broadcast.stub.dsapi.provider.DouyinBroadcastDelegateProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BroadcastApiServiceManager {

    public static final String PACKAGE_NAME = "host";

    /**
     * Delegates to DSServiceManager.get with package "host" and passes the second argument through
     * unchanged; the two getters below pass null for it.
     */
    public static <T> T get(Class<T> cls, Object o) {
        return com.bytedance.android.dy.sdk.api.service.DSServiceManager.get("host", cls, o);
    }

    public static IBroadcastApi getBroadcastApi() {
        return get(IBroadcastApi.class, null);
    }

    public static IBroadcastAuth getBroadcastAuth() {
        return get(IBroadcastAuth.class, null);
    }

    public static void register(DSService service, String name, DSServiceFunction function) {
        service.register("host", name, function);
    }

    /**
     * Subclasses fix the package to "host", so a concrete provider only supplies the interface
     * type and its service name string.
     */
    public static abstract class Provider extends DSServiceProvider {
        public Provider(Type type, String serviceName) {
            super(type, "host", serviceName);
        }
    }

    /**
     * Set at the start of init, so any later call returns before building or registering providers
     * again.
     */
    private static boolean hasInit = false;

    public static void init() {
        if (hasInit) {
            return;
        }
        hasInit = true;
        List<DSServiceProvider> arrayList = new ArrayList<>();
        arrayList.add(new BroadcastApiProvider());
        arrayList.add(new BroadcastAuthProvider());
        arrayList.add(new DouyinBroadcastCallbackProvider());
        arrayList.add(new DouyinBroadcastDelegateProvider());
        arrayList.add(new DouyinBroadcastDelegateCallbackProvider());
        arrayList.add(new DouyinBroadcastBridgeProvider());
        arrayList.add(new DouyinBroadcastBridgeCallbackProvider());
        arrayList.add(new BroadcastLocationViewProvider());
        // Each provider is registered with the provider info looked up by its own service name,
        // keyed by the package name the provider reports.
        for (DSServiceProvider provider : arrayList) {
            String packageName = provider.getPackageName();
            com.bytedance.android.dy.sdk.api.service.DSServiceManager.getProviderInfo(provider.getServiceName()).register(packageName, provider);
        }
    }
}
