/*
 * Turns a DSService into a DouyinBroadcastBridge.Callback whose onResult forwards its result
 * through onInvoke under the name "onResult". toService returns null, so this provider only wraps
 * services.
 */
package com.bytedance.android.openlive.broadcast.stub.dsapi.provider;

import com.bytedance.android.dy.sdk.api.service.DSService;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastBridge;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

public class DouyinBroadcastBridgeCallbackProvider extends BroadcastApiServiceManager.Provider {
    public DouyinBroadcastBridgeCallbackProvider() {
        super(DouyinBroadcastBridge.Callback.class, "DouyinBroadcastBridge.Callback");
    }

    /**
     * A null service gives a null callback rather than a wrapper whose calls would fail on the
     * missing service.
     */
    @Override
    public Object fromService(DSService service) {
        if (service == null) {
            return null;
        }
        return new Impl(service);
    }

    @Override
    public DSService toService(Object obj) {
        return null;
    }

    private static class Impl implements DouyinBroadcastBridge.Callback {
        private final DSService service;

        public Impl(DSService service) {
            this.service = service;
        }

        @Override
        public void onResult(Object result) {
            this.service.onInvoke("onResult", result);
        }
    }
}
