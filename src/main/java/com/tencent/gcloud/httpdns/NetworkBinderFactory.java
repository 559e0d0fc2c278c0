/*
 * Chooses a NetworkSelector by os code: 1 gives LollipopNetworkBinder, while 0 and every other
 * value give DefaultNetworkBinder.
 */
package com.tencent.gcloud.httpdns;

public class NetworkBinderFactory {
    public static NetworkSelector create(int os) {
        switch (os) {
            case 0:
                return new DefaultNetworkBinder();
            case 1:
                return new LollipopNetworkBinder();
            default:
                return new DefaultNetworkBinder();

        }
    }
}
