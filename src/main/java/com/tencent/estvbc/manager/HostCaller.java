/*
 * Dispatches calls from the plugin side, identified by name, to host features. These are broadcast
 * account and streaming actions through DouyinBCSManager, float window control through
 * FloatPopupManager, and reflective setup of a host entry activity. callHostMethod matches the
 * name against a fixed chain of strings and reports through HostCallback.onResult, with 0 for
 * success, -1 for failure, and a JSON or text payload. Activity-bound actions read
 * BcSDKFacade.activityWr at call time, and several branches start new threads, so the callback may
 * fire on another thread. An unknown name does nothing and never invokes the callback.
 */
package com.tencent.estvbc.manager;

import android.text.TextUtils;

import com.bytedance.android.openlive.broadcast.DouyinBroadcastCallback;
import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;
import com.tencent.estvbc.BcSDKFacade;
import com.tencent.estvbc.callback.DouyinAccountDataCallback;
import com.tencent.estvbc.floatwindow.FloatPopupManager;
import com.tencent.estvbc.shadow.common.IHostCaller;
import com.tencent.estvbc.utils.DouyinBCSManager;
import com.tencent.estvbc.utils.L;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class HostCaller implements IHostCaller {
    private static final String TAG = "bcsdk_HostCaller";

    @Override
    public void callHostMethod(String method, String params, HostCallback callback) {

        // Expects JSON with wxEntryPath and callbackClazz; this branch never invokes the callback,
        // and parse errors are only logged.
        if ("setBroadcastingCallbackActivity".equals(method)) {
            try {
                JSONObject paramsJson = new JSONObject(params);
                setBroadcastingCallbackActivity(paramsJson.optString("wxEntryPath"), paramsJson.optString("callbackClazz"));
            } catch (Exception e) {
                L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
            }
        } else if ("douyinInit".equals(method)) {
            L.d(TAG, "call douyinInit in bcsdk");
            // When the activity reference is cleared, only a log line is written and the callback
            // is never invoked, so a caller waiting for a result gets none.
            if(BcSDKFacade.activityWr.get() != null){
                DouyinBCSManager.getInstance().init(BcSDKFacade.activityWr.get(), new DouyinBroadcastCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        super.onFailed(code, msg);
                        // Failure text carries the code and message, for example code 3 with
                        // message "x" gives "douyin sdk init fail, code = 3 message = x".
                        callback.onResult(-1, "douyin sdk init fail, code = " + code + " message = " + msg);
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        callback.onResult(0, "");
                    }
                });
            }else {
                L.e(TAG, "callHostMethod error, method = " + method + ", activity is null");
            }
        } else if ("douyinLogin".equals(method)) {
            L.d(TAG, "call douyinLogin");
            if(BcSDKFacade.activityWr.get() != null){
                DouyinBCSManager.getInstance().login(BcSDKFacade.activityWr.get(), new DouyinBroadcastCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        // Login failure reports a JSON object {code, prompts} rather than plain
                        // text, and unlike the init branch it does not call super.onFailed.
                        try {
                            JSONObject loginFailResult = new JSONObject();
                            loginFailResult.put("code", code);
                            loginFailResult.put("prompts", msg);
                            callback.onResult(-1, loginFailResult.toString());
                        } catch (JSONException e) {
                            L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        callback.onResult(0, "");
                    }
                });
            }else {
                L.e(TAG, "callHostMethod error, method = " + method + ", activity is null");
            }
        } else if ("douyinIsAuthorized".equals(method)) {
            L.d(TAG, "call douyinIsAuthorized");
            try {
                boolean isAuth = DouyinBCSManager.getInstance().isAuthorized();
                JSONObject isAuthResult = new JSONObject();
                // Authorization is reported as the string "1" or "0", not a JSON boolean, for
                // example {"isAuthorized":"1"}, always with result code 0.
                isAuthResult.put("isAuthorized", isAuth ? "1" : "0");
                callback.onResult(0, isAuthResult.toString());
            } catch (JSONException e) {
                L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
            }
        } else if ("douyinGetAccountInfo".equals(method)) {
            L.d(TAG, "call douyinGetAccountInfo");
            // Runs on a new thread; any exception, including a JSONException while building the
            // result, becomes -1 with the exception message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject accountInfoResult = getAccountInfo();
                        callback.onResult(0, accountInfoResult.toString());
                    }catch (Exception e){
                        L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
                        callback.onResult(-1, "douyinGetAccountInfo failed: " + e.getMessage());
                    }
                }
            }).start();
        } else if ("douyinStartBroadcast".equals(method)) {
            L.d(TAG, "call douyinStartBroadcast");
            if(BcSDKFacade.activityWr.get() != null) {
                // params is passed on unparsed. No callback is invoked on either path of this
                // branch.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DouyinBCSManager.getInstance().startBroadcast(BcSDKFacade.activityWr.get(), params);
                    }
                }).start();
            }else {
                L.e(TAG, "callHostMethod error, method = " + method + ", activity is null");
            }
        } else if ("douyinTurnOffBroadcast".equals(method)) {
            // The callback reports 0 once turnOffBroadcast returns; an exception is only logged
            // and produces no callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        L.d(TAG, "call douyinTurnOffBroadcast");
                        DouyinBCSManager.getInstance().turnOffBroadcast();
                        callback.onResult(0, "");
                    }catch (Exception e){
                        L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
                    }
                }
            }).start();
        } else if ("douyinQuitLogin".equals(method)) {
            L.d(TAG, "call douyinQuitLogin");
            // Runs on the calling thread and never invokes the callback.
            DouyinBCSManager.getInstance().quitLogin();
        } else if ("douyinGetAccessToken".equals(method)) {
            L.d(TAG, "call douyinGetAccessToken");
            try{
                // When there is no token, this reports code 0 with an empty JSON object "{}".
                JSONObject accessTokenJson = getAccessToken();
                callback.onResult(0, accessTokenJson.toString());
            }catch (JSONException e){
                L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
            }

        } else if ("douyinRefreshAccessToken".equals(method)) {
            L.d(TAG, "call douyinRefreshAccessToken");
            // The anonymous callback keeps a JSONObject field: on failure it is filled with code
            // and msg, and on success it is replaced by freshly read token JSON.
            DouyinBCSManager.getInstance().refreshAccessToken(new DouyinBroadcastCallback() {
                JSONObject result = new JSONObject();
                @Override
                public void onFailed(int code, String msg) {
                    super.onFailed(code, msg);
                    try {
                        result.put("code", code);
                        result.put("msg", msg);
                        callback.onResult(-1, result.toString());
                    }catch (JSONException e){
                        L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
                    }
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    try {
                        result = HostCaller.this.getAccessToken();
                        callback.onResult(0, result.toString());
                    }catch (JSONException e){
                        L.e(TAG, "callHostMethod error, method = " + "douyinGetAccessToken" + ", error = " + e.getMessage());
                    }
                }
            });

        }else if ("douyinGetAccountData".equals(method)) {
            L.d(TAG, "call douyinGetAccountData");
            // onFail reports -1 with an empty payload; onSuccess merges token and account info
            // into one object.
            DouyinBCSManager.getInstance().getDouyinAccountData(new DouyinAccountDataCallback() {
                @Override
                public void onFail() {
                    callback.onResult(-1, "");
                }

                @Override
                public void onSuccess(Token token, AccountInfoResp accountInfoResp) {
                    try {
                        JSONObject jsonObject = buildAccountResult(token, accountInfoResp);
                        callback.onResult(0, jsonObject.toString());
                    }catch (JSONException e){
                        L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
                    }

                }
            });
        }else if ("showFloatWindow".equals(method)) {
            L.d(TAG, "call showFloatWindow");
            try{
                // Unlike the broadcast branches, both float window branches answer the callback on
                // every path, including a missing activity and thrown exceptions.
                if (BcSDKFacade.activityWr.get() != null) {
                    FloatPopupManager.getInstance().showBroadcastingFloat(BcSDKFacade.activityWr.get());
                    callback.onResult(0, "Float window shown successfully");
                } else {
                    L.e(TAG, "Activity is null, cannot show float window");
                    callback.onResult(-1, "Activity is null");
                }
            }catch (Exception e){
                L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
                callback.onResult(-1, "Show float window failed: " + e.getMessage());
            }
        }else if ("hideFloatWindow".equals(method)) {
            L.d(TAG, "call hideFloatWindow");
            try{
                if (BcSDKFacade.activityWr.get() != null) {
                    FloatPopupManager.getInstance().hideBroadcastingFloat(BcSDKFacade.activityWr.get());
                    callback.onResult(0, "Float window hidden successfully");
                } else {
                    L.e(TAG, "Activity is null, cannot hide float window");
                    callback.onResult(-1, "Activity is null");
                }
            }catch (Exception e){
                L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
                callback.onResult(-1, "Hide float window failed: " + e.getMessage());
            }
        }else if ("releaseFloatWindow".equals(method)) {
            L.d(TAG, "call releaseFloatWindow");
            try {
                // Release does not need an activity, so it runs even when activityWr is cleared.
                FloatPopupManager.getInstance().release();
                callback.onResult(0, "Float window release successfully");
            }catch (Exception e){
                L.e(TAG, "callHostMethod error, method = " + method + ", error = " + e.getMessage());
                callback.onResult(-1, "Release float window failed: " + e.getMessage());
            }
        }
    }

    /**
     * Returns keys open_id, access_token and expire_at, or an empty object when the manager has no
     * token.
     */
    private JSONObject getAccessToken() throws JSONException{
        Token token = DouyinBCSManager.getInstance().getAccessToken();
        JSONObject accessTokenJson = new JSONObject();
        if (token != null) {
            accessTokenJson.put("open_id", token.openId);
            accessTokenJson.put("access_token", token.accessToken);
            accessTokenJson.put("expire_at", token.expireAt);
        }
        return accessTokenJson;
    }

    /**
     * Returns status_code, prompts, nickname and the three avatar URLs, or an empty object when
     * the manager returns no account info.
     */
    private JSONObject getAccountInfo() throws JSONException{
        AccountInfoResp accountInfoResp = DouyinBCSManager.getInstance().getAccountInfo();
        JSONObject accountInfoJson = new JSONObject();
        if (accountInfoResp != null) {
            accountInfoJson.put("status_code", accountInfoResp.statusCode);
            accountInfoJson.put("prompts", accountInfoResp.prompts);
            accountInfoJson.put("nickname", accountInfoResp.nickName);
            accountInfoJson.put("avatar_thumb", accountInfoResp.avatarThumb);
            accountInfoJson.put("avatar_medium", accountInfoResp.avatarMedium);
            accountInfoJson.put("avatar_large", accountInfoResp.avatarLarge);
        }
        return accountInfoJson;
    }

    /**
     * Both arguments must be non-null because their fields are read directly. The id key here is
     * "openid", not the "open_id" used by getAccessToken.
     */
    private JSONObject buildAccountResult(Token token, AccountInfoResp accountInfoResp) throws JSONException{
        JSONObject accountResult = new JSONObject();
        accountResult.put("openid", token.openId);
        accountResult.put("access_token", token.accessToken);
        accountResult.put("nickname", accountInfoResp.nickName);
        accountResult.put("avatar_thumb", accountInfoResp.avatarThumb);
        accountResult.put("avatar_medium", accountInfoResp.avatarMedium);
        accountResult.put("avatar_large", accountInfoResp.avatarLarge);
        return accountResult;
    }

    /**
     * Loads the host class by name and looks up a declared setStartActClass(Class) method. It is
     * invoked with a null receiver, so the method must be static. When callbackClazz is empty the
     * lookup still runs but nothing is invoked. Any failure, such as an unknown class or a missing
     * method, is only logged.
     */
    private void setBroadcastingCallbackActivity(String wxEntryPath, String callbackClazz) {

        L.d(TAG, "set WXEntryActivity : " + wxEntryPath + ", callbackClazz = " + callbackClazz);
        try {
            Class<?> hostEntryActClass = Class.forName(wxEntryPath);
            Method setCallbackClassMethod = hostEntryActClass.getDeclaredMethod("setStartActClass", Class.class);

            if (!TextUtils.isEmpty(callbackClazz)) {
                Class<?> callbackClass = Class.forName(callbackClazz);
                setCallbackClassMethod.invoke(null, callbackClass);
            }

        } catch (Exception e) {
            L.e(TAG, "callHostMethod error, method = " +"setBroadcastingCallbackActivity" + ", error : " + e.getMessage());
        }
    }


}
