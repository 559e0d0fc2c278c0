/*
 * Tests the facade calls that act once init is done. showPanel starts BroadcastingEntryActivity
 * only when the server's kaibo_switch is "1". finishBroadcasting reaches the plugin only while
 * broadcastingState is BROADCASTING. The float-window host methods reply and notify the plugin.
 * Each test starts the stub server and a fresh plugin manager through BcSDKInitTest. Effects are
 * polled from the shadow application's started activities and from GameNotifyUtil.calls, with the
 * main looper idled while polling.
 */
package com.tencent.estvbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.epicgames.ue4.GameActivity;
import com.tencent.estv.broadcasting.biz.entry.BroadcastingEntryActivity;
import com.tencent.estv.broadcasting.gamenotify.GameNotifyUtil;
import com.tencent.estvbc.manager.BroadcastingState;
import com.tencent.estvbc.shadow.common.PluginDataHolder;
import com.tencent.estvbc.stubserver.BroadcastServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BcSDKPanelTest {
    private BroadcastServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = BcSDKInitTest.startServer(app);
        BcSDKInitTest.freshPluginManager();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Waits for the plugin manager's worker, running the main looper meanwhile. */
    private static void settle() throws InterruptedException {
        // This waits a fixed 300 ms or so with no condition. It is used where nothing should
        // happen, so the check runs afterwards.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The loop polls for up to about 2 s and returns null if no activity started. Each intent
     * taken is consumed from the shadow's queue.
     */
    private static Intent nextStarted(Application app) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        return started;
    }

    /**
     * The loop polls for up to about 2 s for an exact call string, idling the looper each round.
     */
    private static boolean called(String call) throws InterruptedException {
        for (int i = 0; i < 200 && !GameNotifyUtil.calls.contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return GameNotifyUtil.calls.contains(call);
    }

    @Test
    public void showPanelStartsThePluginPanelOnlyWhenTheSwitchIsOn() throws Exception {
        // The switch is set before init, which reads the configuration.
        server.configKey.put("kaibo_switch", "0");
        BcSDKInitTest.init(app, BcSDKInitTest.params("panel-off", BcSDKInitTest.SECRET, "2"));
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        BcSDKFacade.showPanel(game, "{\"entry_type\":3}");
        settle();
        // With the switch at "0", showPanel starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        server.configKey.put("kaibo_switch", "1");
        // A new openId makes init run the flow again, so the switch now at "1" is read.
        BcSDKInitTest.init(app, BcSDKInitTest.params("panel-on", BcSDKInitTest.SECRET, "2"));
        BcSDKFacade.showPanel(game, "{\"entry_type\":3}");
        Intent panel = nextStarted(app);
        assertEquals(BroadcastingEntryActivity.class.getName(), panel.getComponent().getClassName());
        // entry_type from the JSON argument arrives as an int extra. -1 here would mean it was
        // missing.
        assertEquals(3, panel.getIntExtra("entry_type", -1));
    }

    @Test
    public void finishBroadcastingReachesThePluginOnlyWhileBroadcasting() throws Exception {
        BcSDKInitTest.init(app, BcSDKInitTest.params("finisher", BcSDKInitTest.SECRET, "2"));
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The state has not been set to broadcasting, so the call returns false and the plugin is
        // not told.
        assertFalse(BcSDKFacade.finishBroadcasting(game, "room-7"));

        PluginDataHolder.getInstance().broadcastingState = BroadcastingState.BROADCASTING;
        assertTrue(BcSDKFacade.finishBroadcasting(game, "room-7"));
        assertTrue(called("finishBroadcasting(room-7)"));
        // A finish that goes through resets the state to UNBROADCASTED.
        assertEquals(BroadcastingState.UNBROADCASTED, PluginDataHolder.getInstance().broadcastingState);

        BcSDKFacade.getBroadcastingStatus(game);
        assertTrue(called("getBroadcastingStatusFromGame()"));
    }

    @Test
    public void floatWindowShowAndHideReplyAndTellThePlugin() throws Exception {
        BcSDKInitTest.init(app, BcSDKInitTest.params("floater", BcSDKInitTest.SECRET, "2"));
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        BcSDKFacade.showPanel(game, "{\"entry_type\":1}");
        // The started panel activity is built from its intent, so the float-window calls below run
        // with it created.
        Robolectric.buildActivity(BroadcastingEntryActivity.class, nextStarted(app)).setup();

        final List<String> replies = new ArrayList<>();
        PluginDataHolder.getInstance().hostCaller.callHostMethod("showFloatWindow", "", (code, result) -> replies.add(code + " " + result));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(called("notifyFloatWindowState(true)"));
        PluginDataHolder.getInstance().hostCaller.callHostMethod("hideFloatWindow", "", (code, result) -> replies.add(code + " " + result));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(called("notifyFloatWindowState(false)"));
        // No looper run follows releaseFloatWindow, so its reply arrives before the assertion.
        // Release sends no notification to the plugin.
        PluginDataHolder.getInstance().hostCaller.callHostMethod("releaseFloatWindow", "", (code, result) -> replies.add(code + " " + result));
        assertEquals("[0 Float window shown successfully, 0 Float window hidden successfully, 0 Float window release successfully]",
                replies.toString());
    }
}
