/*
 * Provider that exports a local broadcast callback as a DSService named after this provider.
 * toService registers three functions that forward remote calls onto the callback. The arguments
 * of onFailed and onUpdate are decoded as an optional code and then an optional message. The
 * reverse direction is not supported.
 */
package com.bytedance.android.openlive.broadcast.stub.dsapi.provider;

import com.bytedance.android.dy.sdk.api.DSTools;
import com.bytedance.android.dy.sdk.api.service.DSService;
import com.bytedance.android.dy.sdk.api.service.DSServiceFunction;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastCallback;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

/**
 * Exports a local callback as a service with the functions onSuccess, onFailed and onUpdate.
 */
public class DouyinBroadcastCallbackProvider extends BroadcastApiServiceManager.Provider {
    public DouyinBroadcastCallbackProvider() {
        super(DouyinBroadcastCallback.class, "DouyinBroadcastCallback");
    }

    @Override
    public Object fromService(DSService service) {
        return null;
    }

    @Override
    public DSService toService(Object obj) {
        // Anything that is not a callback, including null, yields no service.
        if (!(obj instanceof DouyinBroadcastCallback)) {
            return null;
        }
        final DouyinBroadcastCallback callback = (DouyinBroadcastCallback) obj;
        DSService service = new DSService(getServiceName());
        // onSuccess ignores any arguments sent with it.
        BroadcastApiServiceManager.register(service, "onSuccess", new DSServiceFunction() {
            @Override
            public Object onInvoke(Object... args) {
                callback.onSuccess();
                return null;
            }
        });
        BroadcastApiServiceManager.register(service, "onFailed", new DSServiceFunction() {
            @Override
            public Object onInvoke(Object... args) {
                callback.onFailed(code(args), message(args));
                return null;
            }
        });
        BroadcastApiServiceManager.register(service, "onUpdate", new DSServiceFunction() {
            @Override
            public Object onInvoke(Object... args) {
                callback.onUpdate(code(args), message(args));
                return null;
            }
        });
        return service;
    }

    private static int code(Object[] args) {
        // The first argument is turned into text before DSTools.parseInt, so the integer 404 and
        // the string "404" reach it as the same text. With no arguments the code is 0.
        return args.length > 0 ? DSTools.parseInt(String.valueOf(args[0])) : 0;
    }

    private static String message(Object[] args) {
        // The second argument becomes its string form; if it is missing or null the message is
        // null. For example, args [3] gives code 3 and a null message.
        return args.length > 1 && args[1] != null ? String.valueOf(args[1]) : null;
    }
}
