/*
 * Runs six scenarios in one test, in a fixed order, printing what each call gives back instead of
 * asserting. They cover the alarm path, the account HTTP helpers against an embedded JDK
 * HttpServer, the MGPANative and WirelessDisplayProbe calls, PixUI setup and events, the
 * DouyinBroadcastApi flow and the BcSDKFacade flow against BroadcastServer. Results that come back
 * asynchronously are collected in blocking queues or in GameActivity.bcSDKMessages. They are
 * waited for in bounded loops that idle the main looper between tries, and each server is stopped
 * in a finally block.
 */
package com.tencent.tmgp.dfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.gradish.WirelessDisplayProbe;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastBridge;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastCallback;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastConfig;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;
import com.epicgames.ue4.GameActivity;
import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.tencent.estv.broadcasting.biz.entry.BroadcastingEntryActivity;
import com.tencent.estv.broadcasting.gamenotify.GameNotifyUtil;
import com.tencent.estvbc.BcConstants;
import com.tencent.estvbc.BcSDKFacade;
import com.tencent.estvbc.stubserver.BroadcastServer;
import com.syrotro.gcloud.msdk.pixui.core.MSDKInitObserver;
import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pixui.core.sensitive.MSDKSensitive;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pixui.core.vm.MSDKScriptVMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.network.HttpCallback;
import app.network.HttpClient2;
import app.network.HttpClientUtil;
import app.network.HttpRequestDispatcher;

/**
 * README command 2: does the game engine's part inside the running app, making the calls that the
 * game makes, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * All scenarios share one application and static state such as GameActivity.bcSDKMessages,
     * which is why broadcastSdk counts messages before each call.
     */
    @Test
    public void run() throws Exception {
        alarm();
        accountSdk();
        toolkit();
        pixui();
        liveBroadcast();
        broadcastSdk();
    }

    /** Runs the main looper until the game has received another broadcast SDK message, and gives it. */
    private static String nextGameMessage(int before) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds; before is the list
        // size taken ahead of the call, so with before 3 the answer is get(3), the first new
        // message.
        for (int i = 0; i < 500 && GameActivity.bcSDKMessages.size() <= before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A timeout prints a marker instead of failing the run.
        return GameActivity.bcSDKMessages.size() > before ? GameActivity.bcSDKMessages.get(before) : "(nothing yet)";
    }

    /** The broadcast SDK, called as the UE4 game calls it, against its loopback service stand-in. */
    private void broadcastSdk() throws Exception {
        // The port is taken from the manifest meta-data, so the server listens where the SDK will
        // call; a URL with no explicit port gives -1 from getPort.
        String host = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.tencent.estvbc.HTTP_HOST");
        // The id and key given to the server are the same ones sent in params below.
        BroadcastServer server = new BroadcastServer(new URL(host).getPort(), "est-app-1", "s3cr3t");
        try {
            String params = "{\"appId\":\"game-1\",\"openId\":\"player-1\",\"gameUid\":\"uid-1\",\"sdkAppId\":\"est-app-1\","
                    + "\"secretKey\":\"s3cr3t\",\"adultType\":\"2\",\"model\":\"Pixel 8\",\"clientType\":3}";
            int before = GameActivity.bcSDKMessages.size();
            BcSDKFacade.init(app, params, BcConstants.GAME_ENGINE.UE4);
            System.out.println("broadcast: init -> the engine receives " + nextGameMessage(before));
            System.out.println("broadcast: available() -> " + BcSDKFacade.available());
            // Setting adultType to 1 and then back to 2 shows how available() follows that value;
            // the second call restores the value init was given.
            BcSDKFacade.updateStartParams("{\"adultType\":\"1\"}");
            System.out.println("broadcast: updateStartParams(adultType 1), available() -> " + BcSDKFacade.available());
            BcSDKFacade.updateStartParams("{\"adultType\":\"2\"}");
            System.out.println("broadcast: updateStartParams(adultType 2), available() -> " + BcSDKFacade.available());

            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            BcSDKFacade.showPanel(game, "{\"entry_type\":1}");
            Intent panel = null;
            // Polls up to 200 times, 10 ms apart, and stops at the first started activity.
            for (int i = 0; i < 200 && panel == null; i++) {
                panel = shadowOf(app).getNextStartedActivity();
                Thread.sleep(10);
            }
            System.out.println("broadcast: showPanel({entry_type 1}) -> the plugin opens " + panel.getComponent().getClassName()
                    + " with entry_type " + panel.getIntExtra("entry_type", -1));
            // Built from the intent the plugin started, so it sees the same entry_type extra.
            Activity entry = Robolectric.buildActivity(BroadcastingEntryActivity.class, panel).setup().get();
            ViewGroup panelRoot = (ViewGroup) ((ViewGroup) entry.findViewById(android.R.id.content)).getChildAt(0);
            // The button is found by position, child 1 of the content root's first child; a change
            // in that layout's child order clicks a different view.
            panelRoot.getChildAt(1).performClick();
            System.out.println("broadcast: the player starts the broadcast in the panel");
            before = GameActivity.bcSDKMessages.size();
            BcSDKFacade.getBroadcastingStatus(game);
            System.out.println("broadcast: getBroadcastingStatus -> the plugin tells the engine " + nextGameMessage(before));
            System.out.println("broadcast: finishBroadcasting(room-1) -> " + BcSDKFacade.finishBroadcasting(game, "room-1"));
            // Gives calls made on other threads time to be recorded before GameNotifyUtil.calls is
            // printed.
            Thread.sleep(200);
            System.out.println("broadcast: the plugin heard " + GameNotifyUtil.calls);

            before = GameActivity.bcSDKMessages.size();
            // Asked before any sign-in in this scenario; the re-auth call below is the one that
            // signs in.
            BcSDKFacade.getDouyinAccountData(game);
            System.out.println("broadcast: getDouyinAccountData, before any Douyin login -> " + nextGameMessage(before));
            before = GameActivity.bcSDKMessages.size();
            BcSDKFacade.reAuthGetDouyinAccountData(game);
            System.out.println("broadcast: reAuthGetDouyinAccountData (signs in) -> " + nextGameMessage(before));
        } finally {
            server.stop();
        }
    }

    /** The live-broadcast SDK, called as the broadcast SDK calls it, over the plugin stand-in. */
    private void liveBroadcast() throws Exception {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // add throws IllegalStateException once eight answers are waiting, more than this scenario
        // produces.
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(8);
        DouyinBroadcastCallback callback = new DouyinBroadcastCallback() {
            @Override
            public void onSuccess() {
                answers.add("onSuccess");
            }

            @Override
            public void onFailed(int code, String message) {
                answers.add("onFailed " + code + " " + message);
            }
        };
        DouyinBroadcastConfig config = new DouyinBroadcastConfig();
        config.application = app;
        config.params.appId = "dy-app-1";
        config.sdkInitCallback = callback;
        // The loading view is shown on the game activity before init starts.
        DouyinBroadcastApi.showBroadcastInitLoading(game);
        DouyinBroadcastApi.init(config);
        String got = null;
        // Waits for the init callback: up to 500 rounds of idling plus a 20 ms poll.
        for (int i = 0; i < 500 && got == null; i++) {
            ShadowLooper.idleMainLooper();
            got = answers.poll(20, TimeUnit.MILLISECONDS);
        }
        System.out.println("live: init -> " + got + ", ready " + DouyinBroadcastApi.isBroadcastReady());
        DouyinBroadcastApi.login(game, true, true, true, callback);
        // poll without a timeout returns at once, so this prints null unless login answered before
        // returning.
        System.out.println("live: login -> " + answers.poll() + ", token for " + DouyinBroadcastApi.getAccessToken().openId
                + ", nickname " + DouyinBroadcastApi.getAccountInfo().nickName);
        DouyinBroadcastApi.startGameBroadcastWithDialog(game, Collections.singletonMap("enable_banner_setting", "1"),
                new DouyinBroadcastBridge() {
                    @Override
                    public void onCreateResult(StartLiveResp resp) {
                        System.out.println("live: bridge on_create_result -> room " + resp.openRoomId + ", push " + resp.rtmpPushUrl);
                    }

                    @Override
                    public void onClosed(int status) {
                        System.out.println("live: bridge on_closed -> " + status);
                    }
                });
        System.out.println("live: the plugin's dialog shows; the player starts the broadcast");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the broadcast is turned off.
        ShadowLooper.idleMainLooper();
        DouyinBroadcastApi.turnOffBroadcast();
        DouyinBroadcastApi.quitLogin();
        System.out.println("live: quit login -> authorized " + DouyinBroadcastApi.isAuthorized());
    }

    /** The PixUI module: set up on the game screen, its events, its script VM and the sensitive info. */
    private void pixui() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        MSDKPlatform.initialize(game);
        MSDKPlatform.setMSDKInitObserver(new MSDKInitObserver() {
            @Override
            public void onInitCompleteNotify(MSDKRet ret) {
                System.out.println("pixui: init observer <- " + ret);
            }

            @Override
            public void onStatusChangeNotify(MSDKRet ret) {
                System.out.println("pixui: status observer <- " + ret);
            }
        });
        MSDKPlatform.onActivityResult(1, Activity.RESULT_OK, new Intent());
        MSDKPlatform.onNewIntent(new Intent(Intent.ACTION_VIEW));
        // The results array holds 0, PackageManager.PERMISSION_GRANTED, so the permission is
        // forwarded as granted.
        MSDKPlatform.onRequestPermissionsResult(2, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{0});
        System.out.println("pixui: activity events forwarded; the scripts are loaded: " + MSDKPIXInit.isLoadLibDone());
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        System.out.println("pixui: sensitive-info setting sent; sendAsyncMessage, the game's callback prints the reply:");
        MSDKScriptVMManager.sendAsyncMessage("{\"seq\":\"1\",\"channel\":\"game\",\"params\":{\"hello\":\"pixui\"}}");
        // The observer is cleared before the activity is released, and getActivity is printed
        // afterwards to show what release left behind.
        MSDKPlatform.setMSDKInitObserver(null);
        MSDKPlatform.releaseActivity();
        System.out.println("pixui: releaseActivity -> activity " + MSDKPlatform.getActivity());
    }

    /** The toolkit's native bridge and its wireless-display probe. */
    private void toolkit() {
        System.out.println("toolkit: MGPANative.tryLoadLibrary() -> " + MGPANative.tryLoadLibrary());
        MGPANative.init();
        System.out.println("toolkit: MGPANative.handleInit(...) -> "
                + MGPANative.handleInit("tgpa", app.getPackageName(), "vulkan", 1, 0));
        System.out.println("toolkit: MGPANative.dbg() -> " + MGPANative.dbg());
        WirelessDisplayProbe.INSTANCE.init();
        System.out.println("toolkit: WirelessDisplayProbe.isWirelessDisplaying() -> "
                + WirelessDisplayProbe.INSTANCE.isWirelessDisplaying());
    }

    /** The account SDK's HTTP calls, against a small loopback server that echoes each request. */
    private void accountSdk() throws Exception {
        // Port 0 lets the system pick a free port, read back below; a backlog of 0 means the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Echoes the request, so GET /account/info answers
            // {"method":"GET","path":"/account/info"}.
            byte[] body = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"path\":\"" + exchange.getRequestURI() + "\"}").getBytes("UTF-8");
            // The length sent in the headers must equal the bytes written next.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            BlockingQueue<String> engine = new ArrayBlockingQueue<>(1);
            // The engine callback puts request id, result and response into one string so that a
            // single poll shows all three.
            new HttpRequestDispatcher((requestId, result, response) -> engine.add(requestId + ", " + result + ", " + response), 15000)
                    .send(1, base + "/account/info", "GET", null, "{\"Accept\":\"application/json\"}");
            // poll gives null if nothing arrives within ten seconds.
            System.out.println("account: HttpRequestDispatcher.send -> engine.onHttpResponse(" + engine.poll(10, TimeUnit.SECONDS) + ")");

            BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
            HttpClientUtil.get(null, new HttpCallback() {
                @Override
                public void onSuccess(HttpClient2.HttpResponse response) {
                    answer.add("onSuccess " + response.code + " " + new String(response.data));
                }

                @Override
                public void onFailure() {
                    answer.add("onFailure");
                }
            }, base + "/account/vip");
            String got = null;
            // Idles the main looper between polls, up to 500 rounds of 20 ms each, for a callback
            // that is delivered there.
            for (int i = 0; i < 500 && got == null; i++) {
                ShadowLooper.idleMainLooper();
                got = answer.poll(20, TimeUnit.MILLISECONDS);
            }
            System.out.println("account: HttpClientUtil.get -> " + got);
        } finally {
            // Stops at once, with no delay for open exchanges.
            server.stop(0);
        }
    }

    /** An alarm reaches AlarmReceiver through a broadcast PendingIntent set with AlarmManager. */
    private void alarm() throws Exception {
        // Unlike AlarmReceiverTest's intent, this one carries no "alarm" extra.
        PendingIntent pending = PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60_000, pending);
        System.out.println("alarm: set for one minute on; it goes off");
        // The alarm set a minute ahead is sent at once, without waiting.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("alarm: the expansion file is missing, so it starts " + service.getComponent().getClassName());
        // Runs onCreate and onStartCommand on the intent the receiver started; its outcome is read
        // from the shared preferences below.
        Robolectric.buildService(OBBDownloaderService.class, service).create().startCommand(0, 1);
        System.out.println("alarm: the download service's state: "
                + app.getSharedPreferences(OBBDownloaderService.PREFS, Context.MODE_PRIVATE).getString(OBBDownloaderService.KEY_STATE, null));
    }
}
