/*
 * Tests BcSDKFacade.init for a UE4 game against a BroadcastServer that is started and stopped
 * around each test. It also holds the helpers that the Douyin and panel tests reuse. startServer
 * brings the stub up on the port named in the manifest. params builds the init JSON,
 * freshPluginManager clears the static plugin manager, and init and nextGameMessage read the "3: "
 * message the game receives. The tests cover success and a repeat, a rejected signature, a changed
 * user, and the adultType that available reads.
 */
package com.tencent.estvbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.epicgames.ue4.GameActivity;
import com.tencent.estvbc.host.Shadow;
import com.tencent.estvbc.manager.InitState;
import com.tencent.estvbc.stubserver.BroadcastServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class BcSDKInitTest {
    /**
     * The stub is built with this app id and SECRET. params with any other secret makes the server
     * answer RESULT_BAD_SIGN.
     */
    static final String SDK_APP_ID = "est-app-1";
    static final String SECRET = "s3cr3t";
    private BroadcastServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The stand-in service, at the address that the manifest names. */
    static BroadcastServer startServer(Application app) throws Exception {
        // The service address comes from the manifest meta-data, so the stub must listen on that
        // URL's port for the SDK to reach it. URL.getPort gives -1 when the URL names no port.
        String host = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.tencent.estvbc.HTTP_HOST");
        return new BroadcastServer(new URL(host).getPort(), SDK_APP_ID, SECRET);
    }

    /**
     * openId also builds gameUid as "uid-" plus openId. The tests vary only openId, secret and
     * adultType.
     */
    static String params(String openId, String secret, String adultType) throws Exception {
        return new JSONObject().put("appId", "game-1").put("openId", openId).put("gameUid", "uid-" + openId)
                .put("sdkAppId", SDK_APP_ID).put("secretKey", secret).put("adultType", adultType)
                .put("model", "Pixel 8").put("areaId", "1").put("partition", "2").put("accountType", "qq")
                .put("clientType", 3).toString();
    }

    /** Each test has its own application: the plugin manager of an earlier test starts activities in that one. */
    static void freshPluginManager() throws Exception {
        // pluginManager is static, so it is cleared through reflection with a null target.
        Field manager = Shadow.class.getDeclaredField("pluginManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Runs the main looper until the game has received another message, and gives it. */
    static JSONObject nextGameMessage(int before) throws Exception {
        // The loop waits for up to about 5 s. If no message arrives, get(before) then throws.
        for (int i = 0; i < 500 && GameActivity.bcSDKMessages.size() <= before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The message read is the first one after before, not the latest, so a later message
        // cannot hide the reply.
        String message = GameActivity.bcSDKMessages.get(before);
        assertTrue(message, message.startsWith("3: "));
        return new JSONObject(message.substring(3));
    }

    /** Inits as the UE4 game does and gives the init message the game receives. */
    static JSONObject init(Application app, String params) throws Exception {
        int before = GameActivity.bcSDKMessages.size();
        BcSDKFacade.init(app, params, BcConstants.GAME_ENGINE.UE4);
        return nextGameMessage(before);
    }

    @Before
    public void start() throws Exception {
        server = startServer(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initWithGoodParamsSucceedsAndARepeatSucceedsAgain() throws Exception {
        JSONObject done = init(app, params("player-a", SECRET, "2"));
        assertEquals("3", done.getString("type"));
        assertEquals("1", done.getString("data"));
        assertTrue(done.getString("libraryDir").endsWith("lib"));
        assertEquals(InitState.INITIALIZED, InitState.curState);
        assertTrue(BcSDKFacade.available());

        // A repeat init with the same user still answers data "1".
        JSONObject again = init(app, params("player-a", SECRET, "2"));
        assertEquals("1", again.getString("data"));
    }

    @Test
    public void aServerErrorAnswerFailsWithItsCode() throws Exception {
        JSONObject failed = init(app, params("player-b", "wrong-secret", "2"));
        assertEquals("0", failed.getString("data"));
        // msg is itself JSON, and its errorCode is the server's RESULT_BAD_SIGN as a string.
        assertEquals(String.valueOf(BroadcastServer.RESULT_BAD_SIGN), new JSONObject(failed.getString("msg")).getString("errorCode"));
        assertEquals(InitState.UNINITIALIZED, InitState.curState);
        assertFalse(BcSDKFacade.available());
    }

    @Test
    public void aChangedUserRunsTheFlowAgain() throws Exception {
        assertEquals("1", init(app, params("player-c", SECRET, "2")).getString("data"));
        int before = GameActivity.bcSDKMessages.size();
        // This calls the facade directly rather than init, so the state can be read at once. A new
        // openId sets INITIALIZING before the reply arrives.
        BcSDKFacade.init(app, params("player-d", SECRET, "2"), BcConstants.GAME_ENGINE.UE4);
        assertEquals(InitState.INITIALIZING, InitState.curState);
        assertEquals("1", nextGameMessage(before).getString("data"));
    }

    @Test
    public void updateStartParamsChangesWhatAvailableReads() throws Exception {
        // adultType "1" makes available false. updateStartParams then changes it without a new
        // init: "2" gives true and "0" gives false again. The extra nickName field does not get in
        // the way.
        init(app, params("player-e", SECRET, "1"));
        assertFalse(BcSDKFacade.available());
        BcSDKFacade.updateStartParams("{\"adultType\":\"2\",\"nickName\":\"\"}");
        assertTrue(BcSDKFacade.available());
        BcSDKFacade.updateStartParams("{\"adultType\":\"0\"}");
        assertFalse(BcSDKFacade.available());
    }
}
