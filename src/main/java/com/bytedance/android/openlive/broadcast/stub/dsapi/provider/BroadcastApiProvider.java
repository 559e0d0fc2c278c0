/*
 * Adapts a DSService into an IBroadcastApi. fromService wraps the service in Impl, and each Impl
 * method forwards to service.onInvoke with the method name string first, followed by the method's
 * own arguments. toService returns null, so this provider only converts from service to interface
 * and never the other way.
 */
package com.bytedance.android.openlive.broadcast.stub.dsapi.provider;

import android.app.Activity;

import com.bytedance.android.dy.sdk.api.service.DSService;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastBridge;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastParams;
import com.bytedance.android.openlive.broadcast.api.IBroadcastApi;
import com.bytedance.android.openlive.broadcast.api.model.CamType;
import com.bytedance.android.openlive.broadcast.api.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

import java.util.Map;

public class BroadcastApiProvider extends BroadcastApiServiceManager.Provider {
    public BroadcastApiProvider() {
        super(IBroadcastApi.class, "IBroadcastApi");
    }

    @Override
    public Object fromService(DSService service) {
        return new Impl(service);
    }

    @Override
    public DSService toService(Object obj) {
        return null;
    }

    /**
     * Holds the service and does no work itself; every method ignores whatever onInvoke returns,
     * so nothing comes back to the caller.
     */
    private static class Impl implements IBroadcastApi {
        private final DSService service;

        public Impl(DSService service) {
            this.service = service;
        }

        /**
         * The params object and map are passed as they are, in the same order as the interface
         * method.
         */
        @Override
        public void init(DouyinBroadcastParams douyinBroadcastParams, Map<String, Object> map) {
            this.service.onInvoke("init", douyinBroadcastParams, map);
        }

        @Override
        public void pauseBroadcast() {
            this.service.onInvoke("pauseBroadcast");
        }

        @Override
        public void resumeBroadcast() {
            this.service.onInvoke("resumeBroadcast");
        }

        /**
         * The remaining arguments are forwarded in parameter order, so the receiving side must
         * read them positionally after the method name.
         */
        @Override
        public void startBroadcastWithDialog(Activity activity, boolean flag, Map<String, String> map, LiveAngle liveAngle, CamType camType, DouyinBroadcastBridge douyinBroadcastBridge) {
            // The enums are sent in their LiveAngle.value / CamType.value form, not as enum
            // instances.
            this.service.onInvoke("startBroadcastWithDialog", activity, flag, map, LiveAngle.value(liveAngle), CamType.value(camType), douyinBroadcastBridge);
        }

        @Override
        public void turnOffBroadcast() {
            this.service.onInvoke("turnOffBroadcast");
        }
    }
}
