/*
 * Wraps a DSService as a DouyinBroadcastDelegate.Callback, mapping its seven overloads onto two
 * invoked names, "onSuccess" and "onFailed". A code comes right after the name on every call: 1
 * where a success overload has none, and 0 for onFailed(String). For example, onSuccess("ok")
 * becomes onInvoke("onSuccess", 1, "ok").
 */
package com.bytedance.android.openlive.broadcast.stub.dsapi.provider;

import com.bytedance.android.dy.sdk.api.service.DSService;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastDelegate;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

public class DouyinBroadcastDelegateCallbackProvider extends BroadcastApiServiceManager.Provider {
    public DouyinBroadcastDelegateCallbackProvider() {
        super(DouyinBroadcastDelegate.Callback.class, "DouyinBroadcastDelegate.Callback");
    }

    /**
     * A null service yields a null callback instead of a wrapper that would fail on first use.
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

    private static class Impl implements DouyinBroadcastDelegate.Callback {
        private final DSService service;

        public Impl(DSService service) {
            this.service = service;
        }

        @Override
        public void onFailed(int code, String message) {
            this.service.onInvoke("onFailed", code, message);
        }

        /**
         * Sends only the code 1, with no data argument after it.
         */
        @Override
        public void onSuccess() {
            this.service.onInvoke("onSuccess", 1);
        }

        @Override
        public void onSuccess(int code, Object data) {
            this.service.onInvoke("onSuccess", code, data);
        }

        @Override
        public void onSuccess(Object data) {
            this.service.onInvoke("onSuccess", 1, data);
        }

        /**
         * Uses code 0 so this failure reaches the other side in the same (code, message) shape as
         * onFailed(int, String).
         */
        @Override
        public void onFailed(String message) {
            this.service.onInvoke("onFailed", 0, message);
        }

        @Override
        public void onSuccess(int code, String message) {
            this.service.onInvoke("onSuccess", code, message);
        }

        @Override
        public void onSuccess(String message) {
            this.service.onInvoke("onSuccess", 1, message);
        }
    }
}
