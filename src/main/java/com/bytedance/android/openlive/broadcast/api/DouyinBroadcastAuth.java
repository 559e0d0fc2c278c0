/*
 * Static entry points for login, token refresh and account lookup. Each call fetches the auth
 * implementation from BroadcastApiServiceManager and forwards its arguments unchanged. When none
 * is available the call returns quietly and the callback is never invoked, so a caller waiting on
 * it would wait indefinitely.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Activity;

import com.bytedance.android.openlive.broadcast.DouyinBroadcastCallback;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

/**
 * Authorisation calls. Without the auth service, each call does nothing.
 */
public class DouyinBroadcastAuth {
    public static void login(Activity activity, boolean doNotSkipForceUpdate, boolean useNativeUpdate,
                             boolean useLocaleUpdate, DouyinBroadcastCallback callback) {
        // Looked up on every call instead of being cached here, so each call sees what the manager
        // returns at that moment.
        IBroadcastAuth broadcastAuth = BroadcastApiServiceManager.getBroadcastAuth();
        if (broadcastAuth != null) {
            broadcastAuth.login(activity, doNotSkipForceUpdate, useNativeUpdate, useLocaleUpdate, callback);
        }
    }

    public static void refreshToken(DouyinBroadcastCallback callback) {
        IBroadcastAuth broadcastAuth = BroadcastApiServiceManager.getBroadcastAuth();
        if (broadcastAuth != null) {
            broadcastAuth.refreshToken(callback);
        }
    }

    public static void fetchAccountInfo(DouyinBroadcastCallback callback) {
        IBroadcastAuth broadcastAuth = BroadcastApiServiceManager.getBroadcastAuth();
        if (broadcastAuth != null) {
            broadcastAuth.fetchAccountInfo(callback);
        }
    }
}
