/*
 * Static entry point that forwards host-app calls to the broadcast SDK. Setup and readiness go to
 * DouyinBroadcastInit, and login, account fetch and token refresh go to DouyinBroadcastAuth. The
 * remaining calls go to auth or broadcast services looked up from BroadcastApiServiceManager on
 * every call. When a lookup returns null, void calls do nothing and getters return false or null,
 * so calls made before the services exist fail quietly instead of throwing. The class keeps no
 * state of its own.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Activity;

import com.bytedance.android.dy.sdk.api.DSApiVersion;
import com.bytedance.android.openlive.broadcast.api.DouyinBroadcastAuth;
import com.bytedance.android.openlive.broadcast.api.DouyinBroadcastInit;
import com.bytedance.android.openlive.broadcast.api.IBroadcastApi;
import com.bytedance.android.openlive.broadcast.api.IBroadcastAuth;
import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.CamType;
import com.bytedance.android.openlive.broadcast.api.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.api.model.Token;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

import java.util.Map;

@DSApiVersion(312)
public class DouyinBroadcastApi {

    public static final String BROADCAST_PLUGIN_PACKAGE_NAME = "com.byted.broadcast.lite";

    public static void init(DouyinBroadcastConfig config) {
        DouyinBroadcastInit.init(config);
    }

    /**
     * The dialog appears only while broadcasting is not ready and the activity is alive;
     * BroadcastLoadingDialog.show holds the reuse rules.
     */
    public static void showBroadcastInitLoading(Activity activity) {
        BroadcastLoadingDialog.show(activity);
    }

    public static boolean isBroadcastReady() {
        return DouyinBroadcastInit.isReady();
    }

    public static boolean isBroadcastLoading() {
        return DouyinBroadcastInit.isLoading();
    }

    /**
     * Returns false when the auth service is unavailable, which a caller cannot tell apart from a
     * logged-out user.
     */
    public static boolean isAuthorized() {
        IBroadcastAuth broadcastAuth = BroadcastApiServiceManager.getBroadcastAuth();
        if (broadcastAuth != null) {
            return broadcastAuth.isAuthorized();
        }
        return false;
    }

    public static void fetchAccountInfo(DouyinBroadcastCallback callback) {
        DouyinBroadcastAuth.fetchAccountInfo(callback);
    }

    /**
     * Returns null when the auth service is absent; otherwise it returns whatever the service
     * reports. getAccountInfo below follows the same rule.
     */
    public static Token getAccessToken() {
        IBroadcastAuth broadcastAuth = BroadcastApiServiceManager.getBroadcastAuth();
        if (broadcastAuth != null) {
            return broadcastAuth.getAccessToken();
        }
        return null;
    }

    public static AccountInfoResp getAccountInfo() {
        IBroadcastAuth broadcastAuth = BroadcastApiServiceManager.getBroadcastAuth();
        if (broadcastAuth != null) {
            return broadcastAuth.getAccountInfo();
        }
        return null;
    }

    /**
     * Shortest overload: all three update flags are false. The four-argument overload also passes
     * useLocaleUpdate as false, and every overload ends in the same DouyinBroadcastAuth.login
     * call.
     */
    public static void login(Activity activity, DouyinBroadcastCallback callback) {
        login(activity, false, false, false, callback);
    }

    public static void login(Activity activity, boolean doNotSkipForceUpdate, boolean useNativeUpdate,
                             DouyinBroadcastCallback callback) {
        login(activity, doNotSkipForceUpdate, useNativeUpdate, false, callback);
    }

    public static void login(Activity activity, boolean doNotSkipForceUpdate,
                             boolean useNativeUpdate, boolean useLocaleUpdate,
                             DouyinBroadcastCallback callback) {
        DouyinBroadcastAuth.login(activity, doNotSkipForceUpdate, useNativeUpdate, useLocaleUpdate, callback);
    }

    public static void refreshToken(DouyinBroadcastCallback callback) {
        DouyinBroadcastAuth.refreshToken(callback);
    }

    /**
     * With no auth service this is a silent no-op, so callers get no signal that nothing was
     * cleared.
     */
    public static void quitLogin() {
        IBroadcastAuth broadcastAuth = BroadcastApiServiceManager.getBroadcastAuth();
        if (broadcastAuth != null) {
            broadcastAuth.quitLogin();
        }
    }

    /**
     * Non-game start with null init params. The Map overload below differs only in passing
     * initParams through.
     */
    public static void startBroadcastWithDialog(Activity activity, LiveAngle liveAngle, CamType camType, DouyinBroadcastBridge callback) {
        IBroadcastApi broadcastApi = BroadcastApiServiceManager.getBroadcastApi();
        if (broadcastApi != null) {
            broadcastApi.startBroadcastWithDialog(activity, false, null, liveAngle, camType, callback);
        }
    }

    public static void startBroadcastWithDialog(Activity activity, Map<String, String> initParams, LiveAngle liveAngle, CamType camType, DouyinBroadcastBridge callback) {
        IBroadcastApi broadcastApi = BroadcastApiServiceManager.getBroadcastApi();
        if (broadcastApi != null) {
            broadcastApi.startBroadcastWithDialog(activity, false, initParams, liveAngle, camType, callback);
        }
    }

    /**
     * General form. The other start methods fix isGame and pass null for the arguments they lack
     * before making this same service call.
     */
    public static void startBroadcastWithDialog(Activity activity, boolean isGame, Map<String, String> initParams, LiveAngle liveAngle, CamType camType, DouyinBroadcastBridge callback) {
        IBroadcastApi broadcastApi = BroadcastApiServiceManager.getBroadcastApi();
        if (broadcastApi != null) {
            broadcastApi.startBroadcastWithDialog(activity, isGame, initParams, liveAngle, camType, callback);
        }
    }

    /**
     * Game starts pass isGame true and null for both angle and camera type.
     */
    public static void startGameBroadcastWithDialog(Activity activity, DouyinBroadcastBridge callback) {
        IBroadcastApi broadcastApi = BroadcastApiServiceManager.getBroadcastApi();
        if (broadcastApi != null) {
            broadcastApi.startBroadcastWithDialog(activity, true, null, null, null, callback);
        }
    }

    public static void startGameBroadcastWithDialog(Activity activity, Map<String, String> initParams, DouyinBroadcastBridge callback) {
        IBroadcastApi broadcastApi = BroadcastApiServiceManager.getBroadcastApi();
        if (broadcastApi != null) {
            broadcastApi.startBroadcastWithDialog(activity, true, initParams, null, null, callback);
        }
    }

    /**
     * pause, resume and turnOff share one pattern: fetch the broadcast service each time and skip
     * silently if it is absent, so a call made before init has no effect and raises no error.
     */
    public static void pauseBroadcast() {
        IBroadcastApi broadcastApi = BroadcastApiServiceManager.getBroadcastApi();
        if (broadcastApi != null) {
            broadcastApi.pauseBroadcast();
        }
    }

    public static void resumeBroadcast() {
        IBroadcastApi broadcastApi = BroadcastApiServiceManager.getBroadcastApi();
        if (broadcastApi != null) {
            broadcastApi.resumeBroadcast();
        }
    }

    public static void turnOffBroadcast() {
        IBroadcastApi broadcastApi = BroadcastApiServiceManager.getBroadcastApi();
        if (broadcastApi != null) {
            broadcastApi.turnOffBroadcast();
        }
    }
}
