/*
 * Drives the broadcast API through SDK start-up, account login and token handling, and a game
 * broadcast started from its dialog, all inside a Robolectric activity. The SDK's readiness and
 * login are static state shared between tests, and JUnit does not fix the order of tests. So each
 * test either resets that state or starts the SDK only when isBroadcastReady is false. Results
 * come back through callbacks on the main looper, which Answers.last runs until a final answer
 * appears.
 */
package com.bytedance.android.openlive.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.byted.broadcast.lite.PluginEntry;
import com.bytedance.android.openlive.broadcast.api.DouyinBroadcastInit;
import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;
import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DouyinBroadcastApiTest {

    /** Keeps each answer as text. */
    static class Answers extends DouyinBroadcastCallback {
        /**
         * The list is synchronized and is also locked in last(), because reading its size and then
         * its last item must see a single state.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onSuccess() {
            got.add("success");
        }

        @Override
        public void onFailed(int code, String message) {
            got.add("failed " + code);
        }

        @Override
        public void onUpdate(int code, String message) {
            got.add("update " + code);
        }

        /** Runs the main looper until the last answer is success or a failure. */
        String last() throws InterruptedException {
            // Up to 250 rounds of 20 ms, about 5 s; update answers are progress only and do not
            // end the wait.
            for (int i = 0; i < 250; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (got) {
                    if (!got.isEmpty() && !got.get(got.size() - 1).startsWith("update")) {
                        return got.get(got.size() - 1);
                    }
                }
                Thread.sleep(20);
            }
            // On timeout the whole list is returned, so a failed assertion shows every answer that
            // arrived.
            return got.toString();
        }
    }

    static DouyinBroadcastConfig config(String appId, DouyinBroadcastCallback callback) {
        DouyinBroadcastConfig config = new DouyinBroadcastConfig();
        config.application = RuntimeEnvironment.getApplication();
        config.params.appId = appId;
        config.sdkInitCallback = callback;
        return config;
    }

    /** Inits the SDK as the broadcast SDK does, with its loading dialog. */
    static AlertDialog initWithLoading(Activity activity, Answers answers) throws InterruptedException {
        // The loading dialog is shown before init and captured as the latest dialog, so the test
        // can check later that init dismissed it.
        DouyinBroadcastApi.showBroadcastInitLoading(activity);
        AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
        DouyinBroadcastApi.init(config("dy-app-1", answers));
        // Blocks until init has given its final answer; callers may ignore that answer.
        answers.last();
        return loading;
    }

    @Test
    public void initReachesSuccessAndDismissesTheLoadingDialog() throws Exception {
        // Another test may have made the SDK ready already: this one starts it from not ready.
        Field ready = DouyinBroadcastInit.class.getDeclaredField("isReady");
        ready.setAccessible(true);
        ready.set(null, false);
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Answers answers = new Answers();
        AlertDialog loading = initWithLoading(activity, answers);
        // Progress update 1000 must be among the answers.
        assertTrue(answers.got.contains("update 1000"));
        assertEquals("success", answers.last());
        // Success must also close the loading dialog and clear the loading flag.
        assertFalse(loading.isShowing());
        assertTrue(DouyinBroadcastApi.isBroadcastReady());
        assertFalse(DouyinBroadcastApi.isBroadcastLoading());
        // PluginEntry.calls lists the plugin methods that were reached, and init must be among
        // them.
        assertTrue(PluginEntry.calls.contains("init"));

        Answers noAppId = new Answers();
        DouyinBroadcastApi.init(config("", noAppId));
        // Init with an empty appId fails with code 0.
        assertEquals("failed 0", noAppId.last());
    }

    @Test
    public void loginThenTokenThenAccountInfoThenQuit() throws Exception {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            initWithLoading(activity, new Answers());
        }
        Answers login = new Answers();
        // Login answers through the main looper like init does, and it must leave the user
        // authorized.
        DouyinBroadcastApi.login(activity, true, true, true, login);
        assertEquals("success", login.last());
        assertTrue(DouyinBroadcastApi.isAuthorized());

        Token token = DouyinBroadcastApi.getAccessToken();
        assertTrue(token.openId.startsWith("open-"));
        // expireAt is compared with System.currentTimeMillis, so it is a time in milliseconds, and
        // it must lie in the future.
        assertTrue(token.expireAt > System.currentTimeMillis());
        Answers refresh = new Answers();
        DouyinBroadcastApi.refreshToken(refresh);
        assertEquals("success", refresh.last());
        // A refresh must replace the access token with a different one.
        assertNotEquals(token.accessToken, DouyinBroadcastApi.getAccessToken().accessToken);

        AccountInfoResp info = DouyinBroadcastApi.getAccountInfo();
        assertEquals(0, info.statusCode);
        // The nickname must start with the fixed prefix checked here.
        assertTrue(info.nickName.startsWith("主播"));
        Answers fetch = new Answers();
        DouyinBroadcastApi.fetchAccountInfo(fetch);
        assertEquals("success", fetch.last());

        // After logout no token is returned, account info carries status 4019002, and a refresh
        // fails with that same code.
        DouyinBroadcastApi.quitLogin();
        assertFalse(DouyinBroadcastApi.isAuthorized());
        assertNull(DouyinBroadcastApi.getAccessToken());
        assertEquals(4019002, DouyinBroadcastApi.getAccountInfo().statusCode);
        Answers refused = new Answers();
        DouyinBroadcastApi.refreshToken(refused);
        assertEquals("failed 4019002", refused.last());
    }

    @Test
    public void gameBroadcastDialogBridgesItsEventsAndTurnOffReachesThePlugin() throws Exception {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        if (!DouyinBroadcastApi.isBroadcastReady()) {
            initWithLoading(activity, new Answers());
        }
        // The plugin goes live only for a signed-in user.
        Answers login = new Answers();
        DouyinBroadcastApi.login(activity, true, true, true, login);
        login.last();
        final List<Object> events = new ArrayList<>();
        DouyinBroadcastApi.startGameBroadcastWithDialog(activity, Collections.singletonMap("enable_banner_setting", "1"),
                new DouyinBroadcastBridge() {
                    @Override
                    public void onCreateResult(StartLiveResp startLiveResp) {
                        events.add(startLiveResp);
                    }

                    @Override
                    public void onContinueResult(ResumeLiveResp resumeLiveResp) {
                        events.add(resumeLiveResp);
                    }

                    @Override
                    public void onClosed(int status) {
                        events.add("closed " + status);
                    }
                });
        // The call shows a dialog. Clicking its positive button starts the broadcast, and idling
        // the main looper delivers onCreateResult.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Events arrive in order: the create result, then the resume result, then the close
        // status.
        StartLiveResp started = (StartLiveResp) events.get(0);
        assertEquals(0, started.statusCode);
        assertTrue(started.openRoomId.startsWith("room-"));
        // The create result carries status 0, a room id with the room- prefix, and extraParams
        // marking the broadcast as a game.
        assertEquals("{\"isGame\":true}", started.extraParams);

        DouyinBroadcastApi.pauseBroadcast();
        DouyinBroadcastApi.resumeBroadcast();
        // Pausing and then resuming must report the same room the broadcast was created with.
        assertEquals(started.openRoomId, ((ResumeLiveResp) events.get(1)).openRoomId);
        DouyinBroadcastApi.turnOffBroadcast();
        // Turning off reports status 0 to the bridge, and the call must reach the plugin.
        assertEquals("closed 0", events.get(2));
        assertTrue(PluginEntry.calls.contains("turnOffBroadcast"));
    }
}
