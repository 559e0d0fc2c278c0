package com.bytedance.android.openlive.broadcast.api;

import android.app.Activity;

import com.bytedance.android.openlive.broadcast.DouyinBroadcastCallback;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

/**
 * Authorisation calls. Without the auth service, the callback fails with NO_SERVICE.
 */
public class DouyinBroadcastAuth {
    public static final int NO_SERVICE = -1;

    private static IBroadcastAuth auth(DouyinBroadcastCallback callback) {
        IBroadcastAuth broadcastAuth = BroadcastApiServiceManager.getBroadcastAuth();
        if (broadcastAuth == null && callback != null) {
            callback.onFailed(NO_SERVICE, "IBroadcastAuth");
        }
        return broadcastAuth;
    }

    public static void login(Activity activity, boolean doNotSkipForceUpdate, boolean useNativeUpdate,
                             boolean useLocaleUpdate, DouyinBroadcastCallback callback) {
        IBroadcastAuth broadcastAuth = auth(callback);
        if (broadcastAuth != null) {
            broadcastAuth.login(activity, doNotSkipForceUpdate, useNativeUpdate, useLocaleUpdate, callback);
        }
    }

    public static void refreshToken(DouyinBroadcastCallback callback) {
        IBroadcastAuth broadcastAuth = auth(callback);
        if (broadcastAuth != null) {
            broadcastAuth.refreshToken(callback);
        }
    }

    public static void fetchAccountInfo(DouyinBroadcastCallback callback) {
        IBroadcastAuth broadcastAuth = auth(callback);
        if (broadcastAuth != null) {
            broadcastAuth.fetchAccountInfo(callback);
        }
    }
}
