/*
 * Provider that exports a local delegate as a service whose single handle function unpacks
 * arguments by position and calls the delegate. Export only: fromService returns null, and
 * toService returns null for anything that is not a delegate.
 */
package com.bytedance.android.openlive.broadcast.stub.dsapi.provider;

import com.bytedance.android.dy.sdk.api.service.DSService;
import com.bytedance.android.dy.sdk.api.service.DSServiceFunction;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastDelegate;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

/**
 * Exports a local delegate as a service with one function, "handle": [action, data, callback].
 */
public class DouyinBroadcastDelegateProvider extends BroadcastApiServiceManager.Provider {
    public DouyinBroadcastDelegateProvider() {
        super(DouyinBroadcastDelegate.class, "DouyinBroadcastDelegate");
    }

    @Override
    public Object fromService(DSService service) {
        return null;
    }

    @Override
    public DSService toService(Object obj) {
        if (!(obj instanceof DouyinBroadcastDelegate)) {
            return null;
        }
        final DouyinBroadcastDelegate delegate = (DouyinBroadcastDelegate) obj;
        DSService service = new DSService(getServiceName());
        BroadcastApiServiceManager.register(service, "handle", new DSServiceFunction() {
            @Override
            public Object onInvoke(Object... args) {
                // Without a leading action string the call is dropped and the delegate is never
                // reached.
                if (args.length == 0 || !(args[0] instanceof String)) {
                    return null;
                }
                // A third argument, if present, is converted into a Callback by the manager so the
                // delegate can answer. With fewer arguments the delegate receives null.
                DouyinBroadcastDelegate.Callback callback = args.length > 2
                        ? BroadcastApiServiceManager.get(DouyinBroadcastDelegate.Callback.class, args[2]) : null;
                // For example, args ["open", map] calls handle("open", map, null). The function
                // always returns null to its caller.
                delegate.handle((String) args[0], args.length > 1 ? args[1] : null, callback);
                return null;
            }
        });
        return service;
    }
}
