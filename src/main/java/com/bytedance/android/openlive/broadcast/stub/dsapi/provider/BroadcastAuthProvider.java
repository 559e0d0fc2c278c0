/*
 * Provider registered under the name IBroadcastAuth that adapts a service into the IBroadcastAuth
 * interface. fromService wraps the service in Impl, and each Impl method becomes service.onInvoke
 * with the method's name and arguments. Object results are passed to BroadcastJsonUtil.fromJson to
 * build the model class. The conversion works in one direction only.
 */
package com.bytedance.android.openlive.broadcast.stub.dsapi.provider;

import android.app.Activity;

import com.bytedance.android.dy.sdk.api.service.BroadcastJsonUtil;
import com.bytedance.android.dy.sdk.api.service.DSService;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastCallback;
import com.bytedance.android.openlive.broadcast.api.IBroadcastAuth;
import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

/**
 * Turns a service into an IBroadcastAuth whose calls become named invocations on that service.
 */
public class BroadcastAuthProvider extends BroadcastApiServiceManager.Provider {
    public BroadcastAuthProvider() {
        super(IBroadcastAuth.class, "IBroadcastAuth");
    }

    @Override
    public Object fromService(DSService service) {
        return new Impl(service);
    }

    @Override
    public DSService toService(Object obj) {
        // Returns null, so a local IBroadcastAuth is never exported as a service.
        return null;
    }

    private static class Impl implements IBroadcastAuth {
        private final DSService service;

        Impl(DSService service) {
            this.service = service;
        }

        @Override
        public boolean isAuthorized() {
            // Boolean.TRUE.equals gives false for a null or non-Boolean result, so such an answer
            // reads as not authorised.
            return Boolean.TRUE.equals(service.onInvoke("isAuthorized"));
        }

        @Override
        public Token getAccessToken() {
            // Whatever onInvoke returns goes to fromJson together with the target class; the two
            // getters differ only in the function name and the class.
            return BroadcastJsonUtil.fromJson(service.onInvoke("getAccessToken"), Token.class);
        }

        @Override
        public AccountInfoResp getAccountInfo() {
            return BroadcastJsonUtil.fromJson(service.onInvoke("getAccountInfo"), AccountInfoResp.class);
        }

        @Override
        public void login(Activity activity, boolean doNotSkipForceUpdate, boolean useNativeUpdate, boolean useLocaleUpdate,
                          DouyinBroadcastCallback callback) {
            // Arguments are passed by position, so the receiving side reads the activity, the
            // three flags and then the callback in this order; the booleans are boxed into the
            // varargs.
            service.onInvoke("login", activity, doNotSkipForceUpdate, useNativeUpdate, useLocaleUpdate, callback);
        }

        @Override
        public void refreshToken(DouyinBroadcastCallback callback) {
            service.onInvoke("refreshToken", callback);
        }

        @Override
        public void fetchAccountInfo(DouyinBroadcastCallback callback) {
            service.onInvoke("fetchAccountInfo", callback);
        }

        @Override
        public void quitLogin() {
            service.onInvoke("quitLogin");
        }
    }
}
