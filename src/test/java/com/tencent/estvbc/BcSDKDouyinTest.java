/*
 * Drives the Douyin broadcast commands end to end: through BcSDKFacade and through the plugin's
 * hostCaller, against the BroadcastServer stub that BcSDKInitTest starts. Before each test the
 * Douyin SDK's static ready flag and login are reset, the plugin manager is cleared, and a fresh
 * GameActivity is built. Results are not returned directly. They are polled from
 * GameActivity.bcSDKMessages, from GameNotifyUtil.calls and from the dialogs on screen, while the
 * main looper is idled, because replies are posted to it. The start dialog's buttons are clicked
 * to start and stop broadcasts, open and hide the more-settings dialog, and reach the close
 * handler that ShadowBridge counts.
 */
package com.tencent.estvbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;

import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastBridge;
import com.bytedance.android.openlive.broadcast.api.DouyinBroadcastInit;
import com.epicgames.ue4.GameActivity;
import com.tencent.estv.broadcasting.gamenotify.GameNotifyUtil;
import com.tencent.estvbc.shadow.common.PluginDataHolder;
import com.tencent.estvbc.stubserver.BroadcastServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * instrumentedPackages makes Robolectric instrument the Douyin broadcast package, so the
 * ShadowBridge shadow can replace DouyinBroadcastBridge.onCloseClick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bytedance.android.openlive.broadcast", shadows = BcSDKDouyinTest.ShadowBridge.class)
public class BcSDKDouyinTest {
    private BroadcastServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;

    @Before
    public void start() throws Exception {
        server = BcSDKInitTest.startServer(app);
        BcSDKInitTest.freshPluginManager();
        // Each test starts the Douyin SDK from not ready, as a fresh game does.
        Field ready = DouyinBroadcastInit.class.getDeclaredField("isReady");
        ready.setAccessible(true);
        ready.set(null, false);
        // Logging out here means isAuthorized and the account data start unset in every test.
        DouyinBroadcastApi.quitLogin();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the list has n entries. */
    private static <T> List<T> await(List<T> list, int n) throws InterruptedException {
        // Up to 300 rounds of about 10 ms, so roughly 3 s. The list is returned even if it is
        // still short, so a timeout shows up as a failed index or assertion in the caller.
        for (int i = 0; i < 300 && list.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return list;
    }

    /** The plugin's calls since mark. */
    private static List<String> calls(int mark) {
        // The shared calls list is copied first, so the sublist is a fixed snapshot that later
        // appends do not disturb. mark must not exceed the current size.
        List<String> all = new ArrayList<>(GameNotifyUtil.calls);
        return all.subList(mark, all.size());
    }

    /** The type 4 reply that the game gets for an account-data call. */
    private JSONObject accountData(boolean reAuth) throws Exception {
        int before = GameActivity.bcSDKMessages.size();
        if (reAuth) {
            BcSDKFacade.reAuthGetDouyinAccountData(game);
        } else {
            BcSDKFacade.getDouyinAccountData(game);
        }
        await(GameActivity.bcSDKMessages, before + 1);
        // substring(3) drops the "3: " prefix. The outer JSON carries type "4" and a data string
        // that is itself JSON.
        JSONObject outer = new JSONObject(GameActivity.bcSDKMessages.get(before).substring(3));
        assertEquals("4", outer.getString("type"));
        return new JSONObject(outer.getString("data"));
    }

    @Test
    public void reAuthDeliversTheAccountData() throws Exception {
        BcSDKInitTest.init(app, BcSDKInitTest.params("douyin-a", BcSDKInitTest.SECRET, "2"));
        JSONObject data = accountData(true);
        assertEquals("reAuthGetDouyinAccountData", data.getString("type"));
        assertEquals("1", data.getString("status"));
        assertTrue(data.getString("nickname").startsWith("主播"));
        assertTrue(data.getString("openid").startsWith("open-"));
        // The stub issues access tokens of exactly 32 characters.
        assertEquals(32, data.getString("access_token").length());
        assertTrue(data.getString("avatar").startsWith("https://"));

        // A plain call after the reAuth call returns the same openid, so the account from reAuth
        // is kept.
        JSONObject again = accountData(false);
        assertEquals("getDouyinAccountData", again.getString("type"));
        assertEquals(data.getString("openid"), again.getString("openid"));
    }

    @Test
    public void accountDataFailuresCarryTheirCodes() throws Exception {
        // The wrong secret fails init, so the account-data answer is status "0" with error_code 1.
        BcSDKInitTest.init(app, BcSDKInitTest.params("douyin-b", "wrong-secret", "2"));
        JSONObject notAvailable = accountData(false);
        assertEquals("0", notAvailable.getString("status"));
        assertEquals(1, notAvailable.getInt("error_code"));

        // configKey is set before init so that init picks up the app_config. An empty
        // douyin_bcs_appid gives error_code 2, and a set one gives 4 under this stub.
        server.configKey.put("app_config", "{\"douyin_bcs_appid\":\"\"}");
        BcSDKInitTest.init(app, BcSDKInitTest.params("douyin-c", BcSDKInitTest.SECRET, "2"));
        assertEquals(2, accountData(false).getInt("error_code"));

        server.configKey.put("app_config", "{\"douyin_bcs_appid\":\"dy-app-1\"}");
        BcSDKInitTest.init(app, BcSDKInitTest.params("douyin-d", BcSDKInitTest.SECRET, "2"));
        assertEquals(4, accountData(false).getInt("error_code"));
    }

    @Test
    public void eachDouyinCommandAnswers() throws Exception {
        BcSDKInitTest.init(app, BcSDKInitTest.params("douyin-e", BcSDKInitTest.SECRET, "2"));
        // activityWr points the facade at this game, so the dialogs it shows attach to it.
        BcSDKFacade.activityWr = new WeakReference<>(game);
        // Callbacks may run off the test thread while await reads the list, so a thread-safe list
        // is used.
        final List<String> answers = new CopyOnWriteArrayList<>();
        String[] commands = {"douyinInit", "douyinLogin", "douyinIsAuthorized", "douyinGetAccountInfo",
                "douyinGetAccessToken", "douyinRefreshAccessToken", "douyinGetAccountData"};
        for (int i = 0; i < commands.length; i++) {
            final String command = commands[i];
            // Each command is awaited before the next is sent, so answers.get(i) is always the
            // answer to commands[i].
            PluginDataHolder.getInstance().hostCaller.callHostMethod(command, "", (code, result) -> answers.add(command + " " + code + " " + result));
            await(answers, i + 1);
        }
        assertEquals("douyinInit 0 ", answers.get(0));
        assertEquals("douyinLogin 0 ", answers.get(1));
        assertEquals("douyinIsAuthorized 0 {\"isAuthorized\":\"1\"}", answers.get(2));
        assertEquals(0, new JSONObject(answers.get(3).substring("douyinGetAccountInfo 0 ".length())).getInt("status_code"));
        JSONObject token = new JSONObject(answers.get(4).substring("douyinGetAccessToken 0 ".length()));
        JSONObject refreshed = new JSONObject(answers.get(5).substring("douyinRefreshAccessToken 0 ".length()));
        assertEquals(token.getString("open_id"), refreshed.getString("open_id"));
        // Refreshing keeps the open_id but must issue a new access_token.
        assertTrue(!token.getString("access_token").equals(refreshed.getString("access_token")));
        assertEquals(token.getString("open_id"), new JSONObject(answers.get(6).substring("douyinGetAccountData 0 ".length())).getString("openid"));

        // Only calls after mark count, so started sees only this broadcast's results.
        int mark = GameNotifyUtil.calls.size();
        startDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // This waits for the start result before turning the broadcast off, so the off result is
        // always second.
        started(mark, 1);
        PluginDataHolder.getInstance().hostCaller.callHostMethod("douyinTurnOffBroadcast", "", (code, result) -> answers.add("douyinTurnOffBroadcast " + code));
        await(answers, commands.length + 1);
        assertEquals("douyinTurnOffBroadcast 0", answers.get(commands.length));
        // typeCode 0 is the start, which carries a room id, and typeCode 3 follows the turn-off.
        List<JSONObject> started = started(mark, 2);
        assertEquals(0, started.get(0).getInt("typeCode"));
        assertTrue(started.get(0).getString("openRoomId").startsWith("room-"));
        assertEquals(3, started.get(1).getInt("typeCode"));

        startDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(more.isShowing());
        assertEquals("更多设置", shadowOf(more).getTitle());

        // Hidden, then dropped with its closed broadcast: the next broadcast's activity gets its own.
        startDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!more.isShowing());
        mark = GameNotifyUtil.calls.size();
        startDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(mark, 1);
        PluginDataHolder.getInstance().hostCaller.callHostMethod("douyinTurnOffBroadcast", "", null);
        assertEquals(3, started(mark, 2).get(1).getInt("typeCode"));
        // A new activity replaces the game. The next more-settings dialog must then be a new one
        // built on it, not the hidden one.
        BcSDKFacade.activityWr = new WeakReference<>(Robolectric.buildActivity(GameActivity.class).setup().get());
        startDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog nextMore = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(nextMore != more && nextMore.isShowing());
        // The dialog's context wraps the activity, so its base context is compared.
        assertEquals(BcSDKFacade.activityWr.get(), ((ContextWrapper) nextMore.getContext()).getBaseContext());

        // The count is static, so it is reset before this test's back press.
        ShadowBridge.closeClicks = 0;
        startDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing back on the start dialog reaches onCloseClick exactly once.
        assertEquals(1, ShadowBridge.closeClicks);

        // With the login quit, starting a broadcast gives a typeCode of -1 and errorCode 4019002
        // instead of a room.
        PluginDataHolder.getInstance().hostCaller.callHostMethod("douyinQuitLogin", "", null);
        assertTrue(!DouyinBroadcastApi.isAuthorized());
        mark = GameNotifyUtil.calls.size();
        startDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject error = started(mark, 1).get(0);
        assertEquals(-1, error.getInt("typeCode"));
        assertEquals(4019002, error.getInt("errorCode"));
    }

    /** Asks for the start dialog as the plugin does, and gives it once it shows. */
    private static AlertDialog startDialog() throws InterruptedException {
        // Clearing the latest dialog means the loop waits for the dialog this call shows, not one
        // from an earlier call.
        ShadowDialog.reset();
        PluginDataHolder.getInstance().hostCaller.callHostMethod("douyinStartBroadcast", "{\"kaibo_douyin_banner\":\"1\"}", null);
        // The loop polls for up to about 3 s until the latest dialog is an AlertDialog that is
        // showing.
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The startDouyinBroadcasting results that the plugin got since mark, once there are n. */
    private static List<JSONObject> started(int mark, int n) throws Exception {
        List<String> found = new ArrayList<>();
        // Each round rescans everything since mark and clears found first, so calls that arrive
        // late are picked up without counting any twice.
        for (int i = 0; i < 300 && found.size() < n; i++) {
            found.clear();
            for (String call : calls(mark)) {
                if (call.startsWith("startDouyinBroadcasting(")) {
                    found.add(call);
                }
            }
            Thread.sleep(10);
        }
        // On a mismatch, the failure message lists every call since mark.
        assertEquals(calls(mark).toString(), n, found.size());
        List<JSONObject> results = new ArrayList<>();
        for (String call : found) {
            // For example "startDouyinBroadcasting({"typeCode":0})" becomes {"typeCode":0}: the
            // prefix is cut and one trailing ")" is removed.
            results.add(new JSONObject(call.substring("startDouyinBroadcasting(".length()).replaceAll("\\)$", "")));
        }
        return results;
    }

    /** Counts the close clicks that reach the bridge's onCloseClick. */
    @Implements(DouyinBroadcastBridge.class)
    public static class ShadowBridge {
        /**
         * The count is static because Robolectric makes a shadow for each bridge instance, and the
         * test needs one total.
         */
        static int closeClicks;

        @Implementation
        protected void onCloseClick() {
            closeClicks++;
        }
    }
}
