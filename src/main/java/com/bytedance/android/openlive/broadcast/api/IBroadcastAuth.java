/*
 * Contract for the plugin's authorisation: direct queries for state, token and account, plus
 * login, refresh, fetch and quitLogin. The outcomes of login, refresh and fetch are reported
 * through the callback passed in.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Activity;

import com.bytedance.android.openlive.broadcast.DouyinBroadcastCallback;
import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;

/**
 * The loaded plugin's authorisation, obtained through BroadcastApiServiceManager.
 */
public interface IBroadcastAuth {
    boolean isAuthorized();

    Token getAccessToken();

    AccountInfoResp getAccountInfo();

    /**
     * The three booleans pass through to the implementation untouched.
     */
    void login(Activity activity, boolean doNotSkipForceUpdate, boolean useNativeUpdate, boolean useLocaleUpdate,
               DouyinBroadcastCallback callback);

    void refreshToken(DouyinBroadcastCallback callback);

    void fetchAccountInfo(DouyinBroadcastCallback callback);

    void quitLogin();
}
