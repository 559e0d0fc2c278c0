/*
 * Wraps a DSService as an IBroadcastLocationView. getView and release are forwarded by name
 * through onInvoke, and toService returns null, so only the service-to-interface direction is
 * supported.
 */
package com.bytedance.android.openlive.broadcast.stub.dsapi.provider;

import android.view.View;

import com.bytedance.android.dy.sdk.api.service.DSService;
import com.bytedance.android.openlive.broadcast.api.IBroadcastLocationView;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

public class BroadcastLocationViewProvider extends BroadcastApiServiceManager.Provider {
    public BroadcastLocationViewProvider() {
        super(IBroadcastLocationView.class, "IBroadcastLocationView");
    }

    @Override
    public Object fromService(DSService service) {
        return new Impl(service);
    }

    @Override
    public DSService toService(Object obj) {
        return null;
    }

    public static class Impl implements IBroadcastLocationView {
        private final DSService service;

        public Impl(DSService service) {
            this.service = service;
        }

        /**
         * Returns null when the invoked result is not a View, which covers a null result as well
         * as any other type.
         */
        @Override
        public View getView() {
            Object view = this.service.onInvoke("getView");
            if (view instanceof View) {
                return (View) view;
            }
            return null;
        }

        @Override
        public void release() {
            // The result of onInvoke is discarded.
            this.service.onInvoke("release");
        }
    }
}
