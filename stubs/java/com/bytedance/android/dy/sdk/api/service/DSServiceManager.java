package com.bytedance.android.dy.sdk.api.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the live-broadcast runtime's service registry (outside this project). The host
 * files a provider for each service name; a plugin publishes its services and turns the host's
 * objects into services. get gives the host an object of the type it asks for.
 */
public class DSServiceManager {
    private static final Map<String, ProviderInfo> providers = new ConcurrentHashMap<String, ProviderInfo>();
    private static final Map<String, DSService> published = new ConcurrentHashMap<String, DSService>();

    /** The providers filed under one service name, one per package. */
    public static class ProviderInfo {
        private final Map<String, DSServiceProvider> byPackage = new ConcurrentHashMap<String, DSServiceProvider>();

        public void register(String packageName, DSServiceProvider provider) {
            byPackage.put(packageName, provider);
        }
    }

    public static ProviderInfo getProviderInfo(String serviceName) {
        ProviderInfo info = providers.get(serviceName);
        if (info == null) {
            providers.putIfAbsent(serviceName, new ProviderInfo());
            info = providers.get(serviceName);
        }
        return info;
    }

    private static DSServiceProvider provider(String packageName, Class<?> type) {
        for (ProviderInfo info : providers.values()) {
            DSServiceProvider provider = info.byPackage.get(packageName);
            if (provider != null && provider.getType() == type) {
                return provider;
            }
        }
        return null;
    }

    /**
     * An object of type cls: o itself when it already is one, the provider's view of o when it is
     * a service, or else the provider's view of the service published under its name; null when
     * there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String packageName, Class<T> cls, Object o) {
        if (cls.isInstance(o)) {
            return (T) o;
        }
        DSServiceProvider provider = provider(packageName, cls);
        if (provider == null) {
            return null;
        }
        DSService service = o instanceof DSService ? (DSService) o : published.get(provider.getServiceName());
        return service == null ? null : (T) provider.fromService(service);
    }

    /** A plugin offers a service under its name. */
    public static void publish(DSService service) {
        published.put(service.getName(), service);
    }

    /** A plugin takes back its service. */
    public static void unpublish(String serviceName) {
        published.remove(serviceName);
    }

    /** A host object as a service, through the provider for its type; null when there is none. */
    public static DSService toService(String packageName, Object obj) {
        if (obj == null) {
            return null;
        }
        for (ProviderInfo info : providers.values()) {
            DSServiceProvider provider = info.byPackage.get(packageName);
            if (provider != null && provider.getType() instanceof Class && ((Class<?>) provider.getType()).isInstance(obj)) {
                DSService service = provider.toService(obj);
                if (service != null) {
                    return service;
                }
            }
        }
        return null;
    }
}
