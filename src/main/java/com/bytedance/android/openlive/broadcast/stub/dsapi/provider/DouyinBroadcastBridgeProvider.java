/*
 * Exposes a local DouyinBroadcastBridge as a DSService, the reverse direction from the other
 * providers. toService creates a service named after this provider and registers one function,
 * "handle", that unpacks positional arguments and calls the bridge. fromService returns null, so a
 * service cannot be turned back into a bridge here.
 */
package com.bytedance.android.openlive.broadcast.stub.dsapi.provider;

import com.bytedance.android.dy.sdk.api.service.DSService;
import com.bytedance.android.dy.sdk.api.service.DSServiceFunction;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastBridge;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

public class DouyinBroadcastBridgeProvider extends BroadcastApiServiceManager.Provider {
    public DouyinBroadcastBridgeProvider() {
        super(DouyinBroadcastBridge.class, "DouyinBroadcastBridge");
    }

    @Override
    public Object fromService(DSService service) {
        return null;
    }

    @Override
    public DSService toService(Object obj) {
        // Anything that is not a bridge, including null, yields null instead of a service.
        if (!(obj instanceof DouyinBroadcastBridge)) {
            return null;
        }
        DouyinBroadcastBridge douyinBroadcastBridge = (DouyinBroadcastBridge) obj;
        DSService service = new DSService(getServiceName());
        BroadcastApiServiceManager.register(service, "handle", new Handle(douyinBroadcastBridge));
        return service;
    }

    private static class Handle extends DSServiceFunction {
        private final DouyinBroadcastBridge bridge;

        private Handle(DouyinBroadcastBridge douyinBroadcastBridge) {
            this.bridge = douyinBroadcastBridge;
        }

        /**
         * Reads args[0] as the method name, args[1] as data and args[2] as a callback. For
         * example, ("start", payload) calls bridge.handle("start", payload, null). An empty array
         * or a non-String first argument returns null without touching the bridge.
         */
        @Override
        public Object onInvoke(Object... args) {
            String method;
            if (args.length <= 0 || !(args[0] instanceof String)) {
                method = null;
            } else {
                method = (String) args[0];
            }
            if (method == null) {
                return null;
            }
            DouyinBroadcastBridge.Callback callback = null;
            Object data = args.length > 1 ? args[1] : null;
            if (args.length > 2) {
                Object callbackArg = args[2];
                // The callback is only used when the third argument already implements Callback.
                // It is then passed through BroadcastApiServiceManager.get with that object as the
                // second argument.
                if (callbackArg instanceof DouyinBroadcastBridge.Callback) {
                    callback = BroadcastApiServiceManager.get(DouyinBroadcastBridge.Callback.class, callbackArg);
                }
            }
            if (this.bridge != null) {
                this.bridge.handle(method, data, callback);
            }
            // The result is null on every path, so callers get nothing back from "handle".
            return null;
        }
    }
}
