/*
 * Wraps the Douyin broadcast SDK in one process-wide instance. init() builds the SDK configuration
 * from appConfig and initParam in PluginDataHolder, and every other SDK call first checks
 * DouyinBroadcastApi.isBroadcastReady(), returning early without calling back when it is false.
 * getDouyinAccountData() chains a token check, with a refresh when the token has expired, to an
 * account-info fetch on a new thread. startBroadcast() reads banner and text switches from a JSON
 * string, opens the SDK broadcast dialog on the main thread and forwards each outcome as a JSON
 * string to the plugin through Shadow.callMethod. The text fields and the "more" dialog are state
 * shared with the getters and handleBackGroundDialog().
 */
package com.tencent.estvbc.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.android.dy.sdk.api.log.DYLogger;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastBridge;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastCallback;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastConfig;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastParams;
import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;
import com.tencent.estvbc.callback.DouyinAccountDataCallback;
import com.tencent.estvbc.callback.DouyinTokenCallback;
import com.tencent.estvbc.host.Shadow;
import com.tencent.estvbc.shadow.common.InitParamBean;
import com.tencent.estvbc.shadow.common.PluginDataHolder;
import com.tencent.estvbc.view.DouyinMoreDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinBCSManager {
    private static final String TAG = "DouyinBCSManager";

    /**
     * typeCode values put into the JSON result so the plugin can tell which broadcast callback
     * fired: created, resumed, cancelled, closed or error.
     */
    private static final int DOUYIN_BROADCAST_ON_RESULT = 0;
    private static final int DOUYIN_BROADCAST_ON_CONTINUE = 1;
    private static final int DOUYIN_BROADCAST_ON_CANCEL = 2;
    private static final int DOUYIN_BROADCAST_ON_CLOSE = 3;
    private static final int DOUYIN_BROADCAST_ON_ERROR = -1;

    /**
     * Set by each startBroadcast() whose JSON parses, and read through enableTextSwitch() and
     * getTextRuleString(). A missing key gives false and an empty string, while unparsable JSON
     * leaves the previous values.
     */
    private boolean douyinTextSwitch = false;
    private String douyinTextTips = "";
    /**
     * Created on the first "more" click of a broadcast, dismissed and set to null in onClosed(),
     * and only dismissed by handleBackGroundDialog().
     */
    private DouyinMoreDialog dialog;

    private DouyinBCSManager() {
    }

    private static final class Holder {
        private static final DouyinBCSManager INSTANCE = new DouyinBCSManager();
    }

    public static DouyinBCSManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Activity activity, DouyinBroadcastCallback sdkInitCallback) {
        // Returns silently when the SDK is already ready, when appConfig is empty, or when
        // initParam or its sdkAppId is missing; in each of these cases sdkInitCallback is never
        // called.
        if (DouyinBroadcastApi.isBroadcastReady()) {
            L.d(TAG, "douyin sdk already init");
            return;
        }
        if (L.DEBUG) {
            DYLogger.openDebugMode();
        }
        try {
            String appConfig = PluginDataHolder.getInstance().appConfig;
            if (TextUtils.isEmpty(appConfig)) {
                L.d(TAG, "call douyin init, appConfig is empty");
                return;
            }
            InitParamBean initParam = PluginDataHolder.getInstance().initParam;
            if (initParam == null || TextUtils.isEmpty(initParam.sdkAppId)) {
                L.d(TAG, "call douyin init, sdkAppId is empty");
                return;
            }
            // A malformed appConfig throws JSONException here, which is only logged, so the SDK
            // stays uninitialized.
            JSONObject appConfigJSONObject = new JSONObject(appConfig);
            DouyinBroadcastConfig douyinBroadcastConfig = new DouyinBroadcastConfig();
            douyinBroadcastConfig.application = activity.getApplication();
            douyinBroadcastConfig.sdkInitCallback = sdkInitCallback;

            DouyinBroadcastParams params = douyinBroadcastConfig.params;
            // optString yields an empty string when "douyin_bcs_appid" is absent, and init goes
            // ahead with that empty appId.
            params.appId = appConfigJSONObject.optString("douyin_bcs_appid");
            params.appName = initParam.sdkAppId;
            params.isDebug = L.DEBUG;
            params.disableOAId = true;
            params.disableAndroidId = true;

            L.d(TAG, "====== real douyin sdk init exec ======");
            // The loading view is shown before init starts; the SDK reports the outcome through
            // the sdkInitCallback carried in the config.
            DouyinBroadcastApi.showBroadcastInitLoading(activity);
            DouyinBroadcastApi.init(douyinBroadcastConfig);
        } catch (JSONException e) {
            L.e(TAG, "init douyin sdk failed, error: " + e.getMessage());
        }
    }

    // 登录抖音账号
    public void login(final Activity activity, DouyinBroadcastCallback loginCallback) {
        // Like every guarded call below, this returns without invoking loginCallback when the SDK
        // is not ready, so a caller waiting on that callback gets no answer.
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            L.d(TAG, "douyin sdk not init ready");
            return;
        }
        L.d(TAG, "====== real douyin sdk login exec ======");

        DouyinBroadcastApi.login(activity, true, true, true, loginCallback);
    }

    // 退出账号
    public void quitLogin() {
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            L.d(TAG, "douyin sdk not init ready");
            return;
        }
        L.d(TAG, "====== real douyin sdk quitLogin exec ======");
        DouyinBroadcastApi.quitLogin();
    }

    // 关闭直播
    public void turnOffBroadcast() {
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            L.d(TAG, "douyin sdk not init ready");
            return;
        }
        L.d(TAG, "====== real douyin sdk turnOffBroadcast exec ======");
        DouyinBroadcastApi.turnOffBroadcast();
    }

    // 判断是否授权
    public boolean isAuthorized() {
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            L.d(TAG, "douyin sdk not init ready");
            return false;
        }
        L.d(TAG, "====== real douyin sdk isAuthorized exec ======");
        return DouyinBroadcastApi.isAuthorized();
    }

    // 刷新 token
    public void refreshAccessToken(DouyinBroadcastCallback refreshTokenCallback) {
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            L.d(TAG, "douyin sdk not init ready");
            return;
        }
        L.d(TAG, "====== real douyin sdk refreshAccessToken exec ======");
        DouyinBroadcastApi.refreshToken(refreshTokenCallback);
    }

    /**
     * Returns null both when the SDK is not ready and when the SDK itself has no token;
     * getRealDouyinToken() treats both cases as failure.
     */
    public Token getAccessToken() {
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            L.d(TAG, "douyin sdk not init ready");
            return null;
        }
        L.d(TAG, "====== real douyin sdk getAccessToken exec ======");
        return DouyinBroadcastApi.getAccessToken();
    }

    public AccountInfoResp getAccountInfo() {
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            L.d(TAG, "douyin sdk not init ready");
            return null;
        }
        L.d(TAG, "====== real douyin sdk getAccountInfo exec ======");
        return DouyinBroadcastApi.getAccountInfo();
    }

    public boolean isDouyinSDKInit() {
        return DouyinBroadcastApi.isBroadcastReady();
    }

    public void getDouyinAccountData(final DouyinAccountDataCallback callback) {
        // When the SDK is not ready the callback is never invoked. Otherwise the account step runs
        // on a new thread, so onSuccess and onFail after a token is obtained are called from that
        // background thread, not the caller's.
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            L.d(TAG, "douyin sdk not init ready");
            return;
        }
        getRealDouyinToken(new DouyinTokenCallback() {
            @Override
            public void onFail() {
                callback.onFail();
            }

            @Override
            public void onSuccess(final Token token) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AccountInfoResp accountInfoResp = DouyinBCSManager.getInstance().getAccountInfo();
                        if (accountInfoResp != null) {
                            // Status 0 passes the token and account info on. 4019002 differs only
                            // in its log message, and it and every other code end in onFail().
                            switch (accountInfoResp.statusCode) {
                                case 0: {
                                    callback.onSuccess(token, accountInfoResp);
                                    break;
                                }
                                case 4019002: {
                                    callback.onFail();
                                    L.e(TAG,
                                            "callHostMethod error, method = getDouyinAccountData, get account info failed because user unauthorized");
                                    break;
                                }
                                default:{
                                    callback.onFail();
                                    L.e(TAG,
                                            "callHostMethod error, method = getDouyinAccountData, get account info failed, code = " + accountInfoResp.statusCode + ", message = " + accountInfoResp.prompts);
                                    break;
                                }
                            }
                        } else {
                            callback.onFail();
                            L.e(TAG,
                                    "callHostMethod error, method = getDouyinAccountData, account info is null");
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * expireAt is compared with System.currentTimeMillis(), so it is taken as epoch milliseconds.
     * A token whose expireAt is one second before now is refreshed first, while one whose expireAt
     * equals now is still used as is, because the test is strictly less-than.
     */
    private void getRealDouyinToken(final DouyinTokenCallback callback) {
        Token token = DouyinBCSManager.getInstance().getAccessToken();
        if (token != null) {
            if (token.expireAt < System.currentTimeMillis()) {
                DouyinBCSManager.getInstance().refreshAccessToken(new DouyinBroadcastCallback() {
                    @Override
                    public void onFailed(int code, String message) {
                        super.onFailed(code, message);
                        L.e(TAG,
                                "callHostMethod error, method = getDouyinAccountData, refresh access token failed, code = " + code + ", message = " + message);
                        callback.onFail();
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // The refreshed token is read again from the SDK instead of being passed
                        // in the callback, and a null result is reported as failure.
                        Token refreshedToken = DouyinBCSManager.getInstance().getAccessToken();
                        if (refreshedToken != null) {
                            callback.onSuccess(refreshedToken);
                        } else {
                            L.e(TAG,
                                    "callHostMethod error, method = getDouyinAccountData, token is null");
                            callback.onFail();
                        }
                    }
                });
            } else {
                callback.onSuccess(token);
            }
        } else {
            L.e(TAG,
                    "callHostMethod error, method = getDouyinAccountData, token is null");
            callback.onFail();
        }
    }

    public void startBroadcast(Activity activity, String initJsonString) {
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            L.d(TAG, "douyin sdk not init ready");
            return;
        }
        L.d(TAG, "startBroadcast params: " + initJsonString);
        boolean douyinSwitch = false;
        // Only the exact string "1" turns a switch on: kaibo_douyin_banner "1" sends
        // enable_banner_setting "1", and any other or missing value sends "0". A JSONException is
        // swallowed and leaves douyinSwitch false.
        try {
            JSONObject initJsonObject = new JSONObject(initJsonString);
            douyinSwitch = TextUtils.equals("1", initJsonObject.optString("kaibo_douyin_banner"));
            douyinTextSwitch = TextUtils.equals("1", initJsonObject.optString("kaibo_text_switch"));
            douyinTextTips = initJsonObject.optString("kaibo_text_tips");
        } catch (JSONException e) {
        }
        // One result object is shared by all callbacks of this broadcast, and its keys accumulate.
        // A close after a create still carries statusCode and openRoomId from the create, with
        // typeCode overwritten to 3 and closeCode added.
        final JSONObject result = new JSONObject();
        Map<String, String> hostConfigInfo = new HashMap<String, String>();
        hostConfigInfo.put("enable_banner_setting", douyinSwitch ? "1" : "0");
        L.d(TAG, "====== real douyin sdk startBroadcast exec ======");
        final Activity finalActivity = activity;
        // Posting to the main looper makes the SDK dialog start on the UI thread, whichever thread
        // called startBroadcast().
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DouyinBroadcastApi.startGameBroadcastWithDialog(finalActivity, hostConfigInfo, new DouyinBroadcastBridge() {
                    @Override
                    public void onCreateResult(StartLiveResp startGameResp) {
                        super.onCreateResult(startGameResp);
                        try {
                            result.put("typeCode", DOUYIN_BROADCAST_ON_RESULT);
                            result.put("statusCode", startGameResp.statusCode);
                            result.put("prompts", startGameResp.prompts);
                            result.put("openRoomId", startGameResp.openRoomId);
                            result.put("rtmpPushUrl", startGameResp.rtmpPushUrl);
                            result.put("extraParams", startGameResp.extraParams);
                            callShadowMethodStartBroadcast(finalActivity, result.toString());
                        } catch (JSONException e) {
                            L.e(TAG, "startGameBroadcastWithDialog onCreateResult error = " + e.getMessage());
                        }
                    }

                    @Override
                    public void onContinueResult(ResumeLiveResp resumeLiveResp) {
                        super.onContinueResult(resumeLiveResp);
                        try {
                            result.put("typeCode", DOUYIN_BROADCAST_ON_CONTINUE);
                            result.put("statusCode", resumeLiveResp.statusCode);
                            result.put("prompts", resumeLiveResp.prompts);
                            result.put("openRoomId", resumeLiveResp.openRoomId);
                            // A resume reports its URL under "pushUrl", whereas a create uses
                            // "rtmpPushUrl", so a result sent after both can hold both keys.
                            result.put("pushUrl", resumeLiveResp.pushUrl);
                            result.put("extraParams", resumeLiveResp.extraParams);
                            callShadowMethodStartBroadcast(finalActivity, result.toString());
                        } catch (JSONException e) {
                            L.e(TAG, "startGameBroadcastWithDialog onContinueResult error = " + e.getMessage());
                        }
                    }

                    @Override
                    public void onCancelClick() {
                        super.onCancelClick();
                        try {
                            result.put("typeCode", DOUYIN_BROADCAST_ON_CANCEL);
                            callShadowMethodStartBroadcast(finalActivity, result.toString());
                        } catch (JSONException e) {
                            L.e(TAG, "startGameBroadcastWithDialog onCancel error = " + e.getMessage());
                        }
                    }

                    @Override
                    public void onCloseClick() {
                        super.onCloseClick();
                    }

                    @Override
                    public void onClosed(int closeFrom) {
                        super.onClosed(closeFrom);
                        try {
                            // The "more" dialog is dismissed and dropped so that the next
                            // broadcast builds a new one for its own activity.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog = null;
                            result.put("typeCode", DOUYIN_BROADCAST_ON_CLOSE);
                            result.put("closeCode", closeFrom);
                            callShadowMethodStartBroadcast(finalActivity, result.toString());
                        } catch (JSONException e) {
                            L.e(TAG, "startGameBroadcastWithDialog onClose error = " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        try {
                            result.put("typeCode", DOUYIN_BROADCAST_ON_ERROR);
                            result.put("errorCode", errorCode);
                            result.put("errorMessage", errorMsg);
                            callShadowMethodStartBroadcast(finalActivity, result.toString());
                        } catch (JSONException e) {
                            L.e(TAG, "startGameBroadcastWithDialog onError error = " + e.getMessage());
                        }
                    }

                    @Override
                    public void onMoreClick() {
                        super.onMoreClick();
                        // Created lazily for this broadcast's activity and then reused until the
                        // broadcast closes, so each click toggles it between shown and hidden.
                        if (dialog == null) {
                            dialog = new DouyinMoreDialog(finalActivity);
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        } else {
                            dialog.show();
                        }
                    }

                    @Override
                    public boolean canAttach(Activity activity) {
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Hands the JSON string to the startDouyinBroadcasting method of the named plugin-side class
     * through Shadow.callMethod.
     */
    private void callShadowMethodStartBroadcast(Activity activity, String result) {
        Shadow.callMethod(activity,
                "com.tencent.estv.broadcasting.gamenotify.GameNotifyUtil",
                "startDouyinBroadcasting", result, null);
    }

    /**
     * Returns the value from the last startBroadcast() whose JSON parsed; false before any such
     * call.
     */
    public boolean enableTextSwitch () {
        return douyinTextSwitch;
    }

    /**
     * Returns the tips text from the last parsed startBroadcast() JSON; empty before any such
     * call.
     */
    public String getTextRuleString () {
        return douyinTextTips;
    }

    public void handleBackGroundDialog () {
        // Unlike onClosed(), this keeps the dialog instance, so the next "more" click shows the
        // same dialog again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
