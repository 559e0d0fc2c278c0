package com.byted.broadcast.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.bytedance.android.dy.sdk.api.service.BroadcastJsonUtil;
import com.bytedance.android.dy.sdk.api.service.DSService;
import com.bytedance.android.dy.sdk.api.service.DSServiceFunction;
import com.bytedance.android.dy.sdk.api.service.DSServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the live-broadcast plugin (outside this project), the one on the device that the
 * runtime starts. It publishes the IBroadcastApi and IBroadcastAuth services and answers through
 * the host's callbacks and bridge. Signing in is a plain stand-in: login succeeds at once with a
 * made-up account and a two-hour token. No stream is pushed.
 */
public class PluginEntry {
    private static final String HOST = "host";
    private static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;

    /** What the plugin was asked, in order, so that a run can show it. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private static Map<String, Object> token;
    private static boolean live;
    private static boolean paused;
    private static int rooms;
    private static DSService bridge;

    public static void start(Application application) {
        DSService api = new DSService("IBroadcastApi");
        function(api, "init", args -> {
            DSService callback = DSServiceManager.toService(HOST, ((Map<?, ?>) args[1]).get("init_callback"));
            callback.onInvoke("onUpdate", 1, "plugin params init");
            callback.onInvoke("onSuccess");
            return null;
        });
        function(api, "startBroadcastWithDialog", args -> {
            showStartDialog((Activity) args[0], Boolean.TRUE.equals(args[1]), DSServiceManager.toService(HOST, args[5]));
            return null;
        });
        function(api, "pauseBroadcast", args -> {
            paused = live;
            return null;
        });
        function(api, "resumeBroadcast", args -> {
            if (live && paused) {
                paused = false;
                Map<String, Object> resp = response(0, "继续直播");
                resp.put("openRoomId", "room-" + rooms);
                resp.put("pushUrl", "rtmp://localhost/live/room-" + rooms);
                bridge.onInvoke("handle", "on_continue_result", BroadcastJsonUtil.toJson(resp));
            }
            return null;
        });
        function(api, "turnOffBroadcast", args -> {
            if (live) {
                live = false;
                paused = false;
                bridge.onInvoke("handle", "on_closed", 0);
            }
            return null;
        });
        DSServiceManager.publish(api);

        DSService auth = new DSService("IBroadcastAuth");
        function(auth, "isAuthorized", args -> token != null);
        function(auth, "login", args -> {
            DSService callback = DSServiceManager.toService(HOST, args[4]);
            if (args[0] == null) {
                callback.onInvoke("onFailed", 1, "no activity to sign in on");
                return null;
            }
            token = new HashMap<String, Object>();
            token.put("openId", "open-" + UUID.randomUUID());
            newAccessToken();
            callback.onInvoke("onSuccess");
            return null;
        });
        function(auth, "getAccessToken", args -> token == null ? null : BroadcastJsonUtil.toJson(token));
        function(auth, "refreshToken", args -> {
            DSService callback = DSServiceManager.toService(HOST, args[0]);
            if (token == null) {
                callback.onInvoke("onFailed", 4019002, "unauthorized");
            } else {
                newAccessToken();
                callback.onInvoke("onSuccess");
            }
            return null;
        });
        function(auth, "getAccountInfo", args -> BroadcastJsonUtil.toJson(accountInfo()));
        function(auth, "fetchAccountInfo", args -> {
            DSService callback = DSServiceManager.toService(HOST, args[0]);
            if (token == null) {
                callback.onInvoke("onFailed", 4019002, "unauthorized");
            } else {
                callback.onInvoke("onSuccess");
            }
            return null;
        });
        function(auth, "quitLogin", args -> {
            token = null;
            return null;
        });
        DSServiceManager.publish(auth);
    }

    private interface Body {
        Object run(Object[] args);
    }

    private static void function(DSService service, final String name, final Body body) {
        service.register(HOST, name, new DSServiceFunction() {
            @Override
            public Object onInvoke(Object... args) {
                calls.add(name);
                return body.run(args);
            }
        });
    }

    private static void newAccessToken() {
        token.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        token.put("expireAt", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
    }

    private static Map<String, Object> response(int statusCode, String prompts) {
        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("statusCode", statusCode);
        resp.put("prompts", prompts);
        return resp;
    }

    private static Map<String, Object> accountInfo() {
        if (token == null) {
            return response(4019002, "unauthorized");
        }
        Map<String, Object> info = response(0, "");
        String openId = (String) token.get("openId");
        info.put("nickName", "主播" + openId.substring(5, 9));
        info.put("avatarThumb", "https://example.com/avatar/thumb.png");
        info.put("avatarMedium", "https://example.com/avatar/medium.png");
        info.put("avatarLarge", "https://example.com/avatar/large.png");
        return info;
    }

    /**
     * The plugin's start dialog: starting goes live and answers on_create_result, or on_error
     * when nobody is signed in; 更多 and closing it without a choice are handed on as clicks.
     */
    private static void showStartDialog(Activity activity, final boolean isGame, final DSService hostBridge) {
        new AlertDialog.Builder(activity)
                .setTitle("抖音直播")
                .setMessage(isGame ? "开始游戏直播？" : "开始直播？")
                .setPositiveButton("开始直播", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (token == null) {
                            hostBridge.onInvoke("handle", "on_error", BroadcastJsonUtil.toJson(response(4019002, "unauthorized")));
                            return;
                        }
                        bridge = hostBridge;
                        live = true;
                        paused = false;
                        rooms++;
                        Map<String, Object> resp = response(0, "开播成功");
                        resp.put("openRoomId", "room-" + rooms);
                        resp.put("rtmpPushUrl", "rtmp://localhost/live/room-" + rooms);
                        resp.put("extraParams", "{\"isGame\":" + isGame + "}");
                        hostBridge.onInvoke("handle", "on_create_result", BroadcastJsonUtil.toJson(resp));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hostBridge.onInvoke("handle", "on_cancel_click");
                    }
                })
                .setNeutralButton("更多", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hostBridge.onInvoke("handle", "on_more_click");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        hostBridge.onInvoke("handle", "on_close_click");
                    }
                })
                .show();
    }
}
