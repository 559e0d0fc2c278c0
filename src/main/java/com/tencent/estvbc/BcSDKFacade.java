/*
 * Static entry points a game calls to start the broadcasting SDK, open the broadcast panel, end a
 * broadcast, ask for broadcast status and fetch Douyin account data. init stores the game's
 * parameters in ESTGameData and runs InitStarter asynchronously, moving InitState.curState to
 * INITIALIZED or back to UNINITIALIZED. showPanel, getBroadcastingStatus and both Douyin requests
 * first check available(), which depends on that state. The panel and finish calls reach the
 * plugin through Shadow, and PluginDataHolder's broadcastingState decides whether they act.
 * Results go back to the game as JSON strings with type, data and msg fields, passed to both
 * ESTGameData's gameCaller and AndroidCaller.
 */
package com.tencent.estvbc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.android.openlive.broadcast.DouyinBroadcastCallback;
import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;
import com.epicgames.ue4.GameActivity;
import com.tencent.box.trackLite.Track;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;
import com.tencent.estvbc.callback.DouyinTokenCallback;
import com.tencent.estvbc.floatwindow.FloatPopupManager;
import com.tencent.estvbc.host.Shadow;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskResult;
import com.google.gson.JsonObject;
import com.tencent.estvbc.manager.BroadcastingState;
import com.tencent.estvbc.manager.ESTGameData;
import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.manager.InitStarter;
import com.tencent.estvbc.manager.InitState;
import com.tencent.estvbc.manager.gamecaller.AndroidCaller;
import com.tencent.estvbc.shadow.common.PluginDataHolder;
import com.tencent.estvbc.utils.DouyinBCSManager;
import com.tencent.estvbc.utils.ESTPluginTool;
import com.tencent.estvbc.utils.ESTUtil;
import com.tencent.estvbc.utils.ForegroundCheck;
import com.tencent.estvbc.utils.InitChecker;
import com.tencent.estvbc.utils.L;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BcSDKFacade {
    /**
     * The "data" values of type "3" init replies ("1" success, "0" failure), and the type of
     * Douyin account replies ("4").
     */
    private static final String INIT_STATUS_SUCC_CALLBACK = "1";
    private static final String INIT_STATUS_FAILED_CALLBACK = "0";
    private static final String TYPE_NORMAL_CALLBACK = "4";
    private static final String TAG = BcConstants.LOG_PREFIX + BcSDKFacade.class.getSimpleName();
    /**
     * Set by showPanel to the activity whose application registers the foreground check; the weak
     * reference keeps this static field from holding that activity alive.
     */
    public static WeakReference<Activity> activityWr;

    /**
     * Sent as error_code in Douyin account replies; callers pass 0 only together with a token, and
     * then the code is never written.
     */
    private static final int ERROR_CODE_DOUYIN_DATA_OTHER = 1;  // sdk未初始化等其他
    private static final int ERROR_CODE_DOUYIN_DATA_INIT = 2;   // 抖音Init失败
    private static final int ERROR_CODE_DOUYIN_DATA_LOGIN = 3;  // 抖音登录失败
    private static final int ERROR_CODE_DOUYIN_DATA_TOKEN = 4;  // 抖音获取accessToken失败
    private static final int ERROR_CODE_DOUYIN_DATA_ACCOUNT = 5;// 抖音获取accountInfo失败

    /**
     * True only once init has succeeded and, when init parameters exist, only if adultType is
     * exactly "2"; a null initParam counts as allowed. Example: INITIALIZED with adultType "1"
     * gives false.
     */
    public static boolean available() {
        L.d(TAG, "method available, InitState：" + InitState.curState);
        if (InitState.curState != InitState.INITIALIZED) {
            return false;
        }
        return ESTGameData.getInstance().initParam == null || "2".equals(ESTGameData.getInstance().initParam.adultType);
    }

    public static void init(final Context context, String jsonStrParam, int useMode) {
        Log.i(TAG, String.format("method init ,Context = %s, params = %s", context, jsonStrParam));
        // A change of user resets the state first, so the INITIALIZED check below does not reuse
        // the previous user's initialisation.
        if (InitChecker.isChangeUser(jsonStrParam, ESTGameData.getInstance().initParam)) {
            InitState.curState = InitState.UNINITIALIZED;
        }
        // The new parameters are stored even when the steps below return early.
        ESTGameData.getInstance().init(jsonStrParam, useMode);
        // Already initialised: the success JSON is sent again at once. While INITIALIZING, the
        // call returns with no reply, and only the pending run's callback reports.
        if (InitState.curState == InitState.INITIALIZED) {
            Log.i(TAG, "sdk already initialized");
            initSuccessCallback();
            return;
        }
        if (InitState.curState == InitState.INITIALIZING) {
            Log.i(TAG, "sdk initializing");
            return;
        }
        // Reached only for a fresh start; the local switch is read from context and kept in
        // InitData before InitStarter begins.
        FloatPopupManager.getInstance().init();
        InitData.getInstance().localSwitch = ESTPluginTool.readLocalSwitch(context);
        // Lets both outcomes report the elapsed milliseconds in the box_tv_initial event.
        final long startTime = System.currentTimeMillis();
        InitStarter.start(context, new FlowTaskResult<InitData>() {
            @Override
            public void onError(int errCode, String msg) {
                // Falling back to UNINITIALIZED lets a later init call retry. The event carries
                // "-1", the elapsed time and "code message".
                InitState.curState = InitState.UNINITIALIZED;
                ESTUtil.debugToast(context, "初始化失败, code = " + errCode + ", msg = " + msg);
                Track.getInstance().event("box_tv_initial", Track.getInstance()
                        .buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - startTime), errCode + " " + msg));
                initFailCallback(errCode, msg);
            }

            @Override
            public void onResult(InitData initData) {
                // The SDK is marked ready and the plugin's broadcast state reset to UNBROADCASTED
                // before the game is told, and the game's caller is handed to PluginDataHolder.
                InitState.curState = InitState.INITIALIZED;
                PluginDataHolder.getInstance().broadcastingState = BroadcastingState.UNBROADCASTED;
                ESTUtil.debugToast(context, "初始化成功");
                PluginDataHolder.getInstance().gameCaller = ESTGameData.getInstance().gameCaller;
                Track.getInstance().event("box_tv_initial", Track.getInstance()
                        .buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - startTime), ""));
                initSuccessCallback();
            }
        });
    }

    /**
     * Builds {"type":"3","data":"0","msg":...}, where msg is the error object serialised to a
     * string, so the game must parse msg a second time. Example: code 7 with message "timeout"
     * gives msg {"errorCode":"7","errorMsg":"timeout"}, with the code as a string.
     */
    private static void initFailCallback(int errorCode, String errorMsg) {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", "3");
            jsonObject.addProperty("data", INIT_STATUS_FAILED_CALLBACK);

            JsonObject errorObject = new JsonObject();
            errorObject.addProperty("errorCode", "" + errorCode);
            errorObject.addProperty("errorMsg", errorMsg);

            jsonObject.addProperty("msg", errorObject.toString());

            // Nothing is sent unless a gameCaller is set, and AndroidCaller is skipped too in that
            // case. Exceptions are logged, never thrown.
            if (ESTGameData.getInstance().gameCaller != null) {
                ESTGameData.getInstance().gameCaller.call(jsonObject.toString());
                AndroidCaller.getInstance().call(jsonObject.toString());
            }
        } catch (Exception e) {
            L.e(TAG, "initFailCallback error : " + e.getMessage());
        }
    }

    /**
     * Same envelope as the failure reply but with data "1"; when InitData has a libraryDir, its
     * absolute path is added as libraryDir.
     */
    private static void initSuccessCallback() {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", "3");
            jsonObject.addProperty("data", INIT_STATUS_SUCC_CALLBACK);
            jsonObject.addProperty("msg", "初始化成功");
            if (InitData.getInstance().libraryDir != null) {
                jsonObject.addProperty("libraryDir", InitData.getInstance().libraryDir.getAbsolutePath());
            }

            if (ESTGameData.getInstance().gameCaller != null) {
                ESTGameData.getInstance().gameCaller.call(jsonObject.toString());
                AndroidCaller.getInstance().call(jsonObject.toString());
            }
        } catch (Exception e) {
            L.e(TAG, "initSuccessCallback error : " + e.getMessage());
        }
    }

    public static void showPanel(Context context, String jsonStrParam) {
        Log.d(TAG,
                String.format("method showPanel ,Context = %s, params = %s productId = %s", context, jsonStrParam,
                        PluginDataHolder.getInstance().broadcastingProductId));
        // Does nothing unless available() holds and no broadcast is already running.
        if (!available()) {
            return;
        }
        if (PluginDataHolder.getInstance().broadcastingState == BroadcastingState.BROADCASTING) {
            Log.d(TAG, "method showPanel, BroadcastingState = " + PluginDataHolder.getInstance().broadcastingState);
            return;
        }

        Bundle bundle = new Bundle();
        try {
            // entry_type is 0 when absent. A malformed string is logged and leaves the bundle
            // empty, but the panel still opens.
            int entryType = new JSONObject(jsonStrParam).optInt("entry_type");
            bundle.putInt("entry_type", entryType);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "showPanel, parse json error : " + e.getMessage());
        }
        // The raw parameters and the current broadcast's product id are recorded in
        // PluginDataHolder before the launch.
        PluginDataHolder.getInstance().recordParam = jsonStrParam;
        PluginDataHolder.getInstance().productId = PluginDataHolder.getInstance().broadcastingProductId;
        // The panel opens only when the auth config's kaibo_switch equals "1"; any other value, or
        // a missing key, only logs. authBean and its config_key must already be set, since both
        // are dereferenced here.
        if ("1".equals(PluginDataHolder.getInstance().authBean.config_key.get("kaibo_switch"))) {
            try {
                Activity activity = null;
                // A non-Activity context falls back to the activity found by reflection. If that
                // lookup or the registration fails, the failure is logged and the launch still
                // goes ahead.
                if (!(context instanceof Activity)) {
                    activity = getGameActivity();
                } else {
                    activity = (Activity)context;
                }
                if (activity != null) {
                    L.d(TAG, "register foreground check");
                    ForegroundCheck foregroundCheck = ForegroundCheck.getInstance();
                    activityWr = new WeakReference<>(activity);
                    foregroundCheck.init(activity.getApplication());
                } else {
                    L.e(TAG, "register foreground check failed");
                }
            } catch (Exception e) {
                L.e(TAG, "register foreground error : " + e.getMessage());
            }
            // Shadow starts the plugin's entry activity from InitData's plugin zip and passes the
            // bundle holding entry_type.
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile,
                    BcConstants.INTENT.BROADCAST_ENTRY_ACTIVITY, bundle);
        } else {
            Log.e(TAG, "showPanel failed, kaibo_switch is closed");
        }
    }

    public static boolean finishBroadcasting(Context context, String roomId) {
        // Unlike showPanel, this skips available() and relies on broadcastingState alone; any
        // other state returns false without calling the plugin.
        if (PluginDataHolder.getInstance().broadcastingState != BroadcastingState.BROADCASTING) {
            L.d(TAG, "method finishBroadcasting, BroadcastingState = " + PluginDataHolder.getInstance().broadcastingState);
            return false;
        }
        try {
            L.d(TAG, "method finishBroadcasting real exec");
            // The room id is passed as the method argument. The callback only logs, so true below
            // means Shadow.callMethod returned without throwing, not that the broadcast has ended.
            Shadow.callMethod(context, BcConstants.GAMENOTIFY.GAMENOTIFY_CLASS, BcConstants.GAMENOTIFY.GAMENOTIFY_FINISH_BROADCASTING, roomId, new EnterCallback() {
                @Override
                public void onShowLoadingView(View view) {
                    L.d(TAG, "method finishBroadcasting onShowLoadingView ");
                }

                @Override
                public void onCloseLoadingView() {
                    L.d(TAG, "method finishBroadcasting onCloseLoadingView ");
                }

                @Override
                public void onEnterComplete() {
                    L.d(TAG, "method finishBroadcasting onEnterComplete ");
                }

                @Override
                public void onEnterError(String message) {
                    L.d(TAG, "method finishBroadcasting onEnterError :  " + message);
                }

                @Override
                public void onLoadComplete(Map<String, Object> map) {

                }
            });
            try {
                // Unregisters only when context is an Activity, whereas showPanel also registers
                // through the reflected game activity. Errors here do not change the true result.
                if (context instanceof Activity) {

                    L.d(TAG, "unregister foreground check");
                    ForegroundCheck foregroundCheck = ForegroundCheck.getInstance();
                    foregroundCheck.unInit(((Activity) context).getApplication());
                }
            } catch (Exception e) {
                L.e(TAG, "register foreground error : " + e.getMessage());
            }
            return true;
        } catch (Exception e) {
            L.e(TAG, "method finishBroadcasting err, message= " + e.getMessage());
            return false;
        }
    }

    @Deprecated
    public static void initUnityDemoSetting(Context context, String jsonStrParam) {
        // unity调这个接口，立即返回
        Log.w(TAG, "initUnityDemoSetting is deprecated, Do not use!!!");
        return;
    }

    /**
     * 获取开播状态
     */
    public static void getBroadcastingStatus(Context context) {
        // Passes an empty argument and a null callback, so any status comes back to the game by a
        // path other than this method's return.
        L.d(TAG, "call getBroadcastingStatus");
        if (!available()) {
            L.d(TAG, "method getBroadcastingStatus, available is false");
            return;
        }
        try {
            Shadow.callMethod(context, BcConstants.GAMENOTIFY.GAMENOTIFY_CLASS,
                    BcConstants.GAMENOTIFY.GAMENOTIFY_GET_BROADCAST_STATUS, "", null);
        } catch (Exception e) {
            L.e(TAG, "method getBroadcastingStatus error, message: " + e.getMessage());
        }
    }

    public static void getDouyinAccountData(Context context) {
        Log.d(TAG, "method getDouyinAccountData");
        // Early failures still reply through the same JSON path as later steps, using code 1 and
        // isReAuth false.
        if (!available()) {
            Log.d(TAG, "method getDouyinAccountData, available is false");
            buildDouyinAccountCallback(null, ERROR_CODE_DOUYIN_DATA_OTHER,false);
            return;
        }
        Activity activity = null;
        if (!(context instanceof Activity)) {
            activity = getGameActivity();
        } else {
            activity = (Activity)context;
        }
        if (activity == null) {
            Log.d(TAG, "method getDouyinAccountData, activity is null");
            buildDouyinAccountCallback(null, ERROR_CODE_DOUYIN_DATA_OTHER,false);
            return;
        }
        // false keeps the current Douyin login and uses its cached token.
        doInitDouyinSdk(activity, false);
    }

    /**
     * Initialises the Douyin SDK only when it is not yet initialised; both paths continue in
     * checkWhetherToLoginInDouyin. An init failure reports code 2, and clearLogin is carried
     * through so the reply's type names the request.
     */
    private static void doInitDouyinSdk(Activity activity, boolean clearLogin) {
        if (!DouyinBCSManager.getInstance().isDouyinSDKInit()) {
            DouyinBCSManager.getInstance().init(activity, new DouyinBroadcastCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.d(TAG, "method getDouyinAccountData, douyin init success");
                    checkWhetherToLoginInDouyin(activity, clearLogin);
                }

                @Override
                public void onFailed(int code, String message) {
                    super.onFailed(code, message);
                    Log.d(TAG, "method getDouyinAccountData, douyin init fail, code = " + code + " message = " + message);
                    buildDouyinAccountCallback(null, ERROR_CODE_DOUYIN_DATA_INIT,clearLogin);
                }
            });
        } else {
            checkWhetherToLoginInDouyin(activity, clearLogin);
        }
    }

    /**
     * Without clearLogin, the cached token is used, with code 4 if it cannot be had. With
     * clearLogin, the current login is dropped, and a fresh login must succeed before the token is
     * read (code 3 if login fails, code 4 if the token fails).
     */
    private static void checkWhetherToLoginInDouyin(Activity activity, boolean clearLogin) {
        Log.d(TAG, "method getDouyinAccountData, clearLogin = " + clearLogin);
        if (!clearLogin) {
            doGetDouyinToken(new DouyinTokenCallback() {
                @Override
                public void onFail() {
                    buildDouyinAccountCallback(null, ERROR_CODE_DOUYIN_DATA_TOKEN,false);
                }

                @Override
                public void onSuccess(Token token) {
                    buildDouyinAccountCallback(token, 0,false);
                }
            });
        } else {
            DouyinBCSManager.getInstance().quitLogin();
            DouyinBCSManager.getInstance().login(activity, new DouyinBroadcastCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.d(TAG, "method getDouyinAccountData, login succeed");
                    doGetDouyinToken(new DouyinTokenCallback() {
                        @Override
                        public void onFail() {
                            buildDouyinAccountCallback(null, ERROR_CODE_DOUYIN_DATA_TOKEN,clearLogin);
                        }

                        @Override
                        public void onSuccess(Token token) {
                            buildDouyinAccountCallback(token, 0,clearLogin);
                        }
                    });
                }

                @Override
                public void onFailed(int code, String message) {
                    super.onFailed(code, message);
                    Log.d(TAG, "method getDouyinAccountData, login failed, code = " + code + " message = " + message);
                    buildDouyinAccountCallback(null, ERROR_CODE_DOUYIN_DATA_LOGIN,clearLogin);
                }
            });
        }
    }

    /**
     * A null token fails at once. One whose expireAt is before now is refreshed and then read
     * again, failing if the refresh fails or the new read is null. Otherwise the cached token is
     * passed on. expireAt is compared with System.currentTimeMillis(), so it must be in epoch
     * milliseconds.
     */
    private static void doGetDouyinToken(DouyinTokenCallback callback) {
        final Token token = DouyinBCSManager.getInstance().getAccessToken();
        Log.d(TAG, "method getDouyinAccountData, token = " + token);
        if (token == null) {
            Log.e(TAG, "method getDouyinAccountData, token is null");
            callback.onFail();
        } else {
            if (token.expireAt < System.currentTimeMillis()) {
                DouyinBCSManager.getInstance().refreshAccessToken(new DouyinBroadcastCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        Log.d(TAG, "method getDouyinAccountData, refresh accessToken succeed");
                        Token newToken = DouyinBCSManager.getInstance().getAccessToken();
                        if (newToken != null) {
                            callback.onSuccess(newToken);
                        } else {
                            Log.e(TAG, "method getDouyinAccountData, token is null");
                            callback.onFail();
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        super.onFailed(code, message);
                        Log.d(TAG, "method getDouyinAccountData, refresh accessToken failed, code = " + code + " message = " + message);
                        callback.onFail();
                    }
                });
            } else {
                Log.d(TAG, "method getDouyinAccountData, get token success, openid: " + token.openId);
                callback.onSuccess(token);
            }
        }
    }

    /**
     * Builds the reply on a new thread, where getAccountInfo is called, then posts the send to the
     * main looper so both game callers run on the main thread.
     */
    private static void buildDouyinAccountCallback(final Token token, final int errorCode,final boolean isReAuth) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int status = 1;
                    JsonObject data = new JsonObject();
                    JsonObject result = new JsonObject();
                    // The type tells a plain request from a re-auth request, so the game can match
                    // each reply.
                    result.addProperty("type", isReAuth ? "reAuthGetDouyinAccountData" : "getDouyinAccountData");
                    // A null token means an earlier step failed and errorCode is reported as
                    // given; with a token, errorCode is ignored and the account info decides.
                    if (token == null) {
                        status = 0;
                        result.addProperty("status", "0");
                        result.addProperty("error_code", errorCode);
                    } else {
                        AccountInfoResp accountInfo = DouyinBCSManager.getInstance().getAccountInfo();
                        if (accountInfo == null) {
                            status = 0;
                            result.addProperty("status", "0");
                            result.addProperty("error_code", ERROR_CODE_DOUYIN_DATA_ACCOUNT);
                            Log.e(TAG, "method getDouyinAccountData, account info is null");
                        } else {
                            // Success needs statusCode 0 and a non-empty nickname, large avatar,
                            // openid and access token; any missing field gives code 5. Example:
                            // statusCode 0 with an empty avatarLarge gives status "0" and
                            // error_code 5.
                            if (accountInfo.statusCode == 0) {
                                if (TextUtils.isEmpty(accountInfo.nickName) || TextUtils.isEmpty(accountInfo.avatarLarge)
                                        || TextUtils.isEmpty(token.openId) || TextUtils.isEmpty(token.accessToken)) {
                                    status = 0;
                                    result.addProperty("status", "0");
                                    result.addProperty("error_code", ERROR_CODE_DOUYIN_DATA_ACCOUNT);
                                    Log.e(TAG, "method getDouyinAccountData failed, nickname = " + accountInfo.nickName
                                            + ", avatar_large = " + accountInfo.avatarLarge + ", openid = " + token.openId + ", access_token empty = " + TextUtils.isEmpty(token.accessToken));
                                } else {
                                    status = 1;
                                    result.addProperty("status", "1");
                                    result.addProperty("nickname", accountInfo.nickName);
                                    result.addProperty("avatar", accountInfo.avatarLarge);
                                    result.addProperty("openid", token.openId);
                                    result.addProperty("access_token", token.accessToken);
                                    Log.d(TAG, "method getDouyinAccountData success, nickname = " + accountInfo.nickName
                                            + ", avatar_large = " + accountInfo.avatarLarge + ", openid = " + token.openId);
                                }
                            } else {
                                status = 0;
                                result.addProperty("status", "0");
                                result.addProperty("error_code", ERROR_CODE_DOUYIN_DATA_ACCOUNT);
                                Log.e(TAG, "method getDouyinAccountData, get account info failed, code = " + accountInfo.statusCode
                                        + ", message = " + accountInfo.prompts);
                            }
                        }
                    }
                    // The result is serialised into the data string of a type "4" envelope, so the
                    // game parses data as nested JSON. Example: data holds
                    // {"type":"getDouyinAccountData","status":"1","nickname":...}, and msg says
                    // success only when status is 1.
                    data.addProperty("type", TYPE_NORMAL_CALLBACK);
                    data.addProperty("data", result.toString());
                    data.addProperty("msg", status == 1 ? "获取成功" : "获取失败");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // As with init replies, nothing is sent without a gameCaller, and
                            // AndroidCaller gets the same string only when one exists.
                            if (ESTGameData.getInstance().gameCaller != null) {
                                ESTGameData.getInstance().gameCaller.call(data.toString());
                                AndroidCaller.getInstance().call(data.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "method getDouyinAccountData, error: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Calls GameActivity's static getActivity through reflection. It returns null, after logging,
     * when the call throws or the result is not an Activity, and each caller checks for null.
     */
    private static Activity getGameActivity() {
        try {
            Object instance = GameActivity.class.getDeclaredMethod("getActivity").invoke(null);
            if (instance instanceof Activity) {
                return (Activity) instance;
            } else {
                Log.e(TAG, "getGameActivity error, instance is not Activity");
            }
        } catch (Exception e) {
            Log.e(TAG, "getGameActivity error, msg = " + e.getMessage());
        }
        return null;
    }

    /**
     * Same flow as getDouyinAccountData but with clearLogin true, so the user is logged out and
     * must log in again. Every reply, early failures included, has type
     * reAuthGetDouyinAccountData.
     */
    public static void reAuthGetDouyinAccountData(Context context) {
        Log.d(TAG, "method reAuthDouyinThenGetAccountData");
        if (!available()) {
            Log.d(TAG, "method reAuthDouyinThenGetAccountData, available is false");
            buildDouyinAccountCallback(null, ERROR_CODE_DOUYIN_DATA_OTHER,true);
            return;
        }
        Activity activity = null;
        if (!(context instanceof Activity)) {
            activity = getGameActivity();
        } else {
            activity = (Activity)context;
        }
        if (activity == null) {
            Log.d(TAG, "method reAuthDouyinThenGetAccountData, activity is null");
            buildDouyinAccountCallback(null, ERROR_CODE_DOUYIN_DATA_OTHER,true);
            return;
        }
        doInitDouyinSdk(activity, true);
    }

    /**
     * 手动更新start 参数
     * @param jsonStrParams start参数，json字符串格式
     *                      参数范围为 adultType nickName avatarUrl
     */
    public static void updateStartParams(String jsonStrParams) {
        // Only fields given as non-empty strings are changed; a null or empty input returns at
        // once. A null initParam ends in the catch below and is only logged.
        L.d(TAG, String.format("method updateStartParams, params = %s", jsonStrParams));
        if (TextUtils.isEmpty(jsonStrParams)) {

            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStrParams);
            String adultType = jsonObject.optString("adultType");
            if (!TextUtils.isEmpty(adultType)) {
                // This writes to PluginDataHolder's initParam, while available() reads
                // ESTGameData's; the new adultType reaches available() only if both refer to the
                // same object.
                PluginDataHolder.getInstance().initParam.adultType = adultType;
            }
            final String nickName = jsonObject.optString("nickName");
            if (!TextUtils.isEmpty(nickName)) {
                PluginDataHolder.getInstance().initParam.nickName = nickName;
            }
            final String avatarUrl = jsonObject.optString("avatarUrl");
            if (!TextUtils.isEmpty(avatarUrl)) {
                PluginDataHolder.getInstance().initParam.avatarUrl = avatarUrl;
            }
        } catch (Exception e) {
            L.e(TAG, "method updateStartParams err, message= " + e.getMessage());
        }
    }
}
