/*
 * Checks the toolkit's native bridge, wireless-display probe, crash reporting, binder proxy and
 * version parsing. WirelessDisplayProbe and CrashReportUtil are reached through INSTANCE
 * singletons whose state lasts across tests. For that reason the crash test reads only the last
 * report posted.
 */
package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.view.Display;

import com.belmeno.mgpa.gradish.DataForwardCallback;
import com.belmeno.mgpa.gradish.DataForwardService;
import com.belmeno.mgpa.gradish.VersionInfo;
import com.belmeno.mgpa.gradish.WirelessDisplayProbe;
import com.belmeno.mgpa.toolkit.util.CrashReportUtil;
import com.uqm.crashsight.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

    @Test
    public void nativeLibraryLoadsAndAnswers() throws Exception {
        assertTrue(MGPANative.tryLoadLibrary());
        // handleInit answers -1 until init() has run and 0 afterwards, so the order of these calls
        // matters.
        assertEquals(-1, MGPANative.handleInit("tgpa", "com.tencent.tmgp.dfm", "vulkan", 1, 0));
        MGPANative.init();
        assertEquals(0, MGPANative.handleInit("tgpa", "com.tencent.tmgp.dfm", "vulkan", 1, 0));
        // dbg() returns the native side's state as JSON text; after init, both init and gradish
        // are 1 and debugId is 0.
        JSONObject state = new JSONObject(MGPANative.dbg());
        assertEquals(1, state.getInt("init"));
        assertEquals(1, state.getInt("gradish"));
        assertEquals(0, state.getInt("debugId"));
        // Parameter 1 gives back the package name handed to handleInit.
        assertEquals("com.tencent.tmgp.dfm", MGPANative.handleGetParam(1));
        // Only the key's length, 32 characters, is checked.
        assertEquals(32, MGPANative.getKey().length());
    }

    @Test
    public void wirelessDisplayFollowsLiveVideoRoutes() throws Exception {
        WirelessDisplayProbe.INSTANCE.init();
        // With no routes added, the probe reports no wireless display.
        assertFalse(WirelessDisplayProbe.INSTANCE.isWirelessDisplaying());

        // A live-video route onto a presentation display, as a cast screen gives.
        Context context = RuntimeEnvironment.getApplication();
        int displayId = ShadowDisplayManager.addDisplay("w640dp-h480dp");
        Display display = context.getSystemService(DisplayManager.class).getDisplay(displayId);
        shadowOf(display).setFlags(Display.FLAG_PRESENTATION);
        MediaRouter router = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.UserRouteInfo route = router.createUserRoute(router.createRouteCategory("cast", false));
        route.setName("screen");
        // Both fields are written by reflection before addUserRoute, so the probe sees a
        // live-video route with a presentation display as soon as the route is added.
        setField(route, "mSupportedTypes", MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        setField(route, "mPresentationDisplay", display);
        router.addUserRoute(route);
        assertTrue(WirelessDisplayProbe.INSTANCE.isWirelessDisplaying());
        // Removing the route must turn the answer back to false.
        router.removeUserRoute(route);
        assertFalse(WirelessDisplayProbe.INSTANCE.isWirelessDisplaying());
    }

    private static void setField(MediaRouter.RouteInfo route, String name, Object value) throws Exception {
        // The lookup uses RouteInfo, where these fields are declared, because getDeclaredField
        // does not search superclasses and the route is a UserRouteInfo.
        Field field = MediaRouter.RouteInfo.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(route, value);
    }

    @Test
    public void crashReportReachesTheSdkWithClassNameAndStack() {
        CrashReportUtil.INSTANCE.postInnerException(new IllegalStateException("broken state"));
        String posted = CrashReport.posted.get(CrashReport.posted.size() - 1);
        // A report is one string of fields joined by '|': first 4, then the exception's class
        // name, then its toString text, then the stack trace.
        assertTrue(posted.startsWith("4|java.lang.IllegalStateException|java.lang.IllegalStateException: broken state|"));
        // The stack must include this test method's own frame.
        assertTrue(posted.contains("at com.belmeno.mgpa.ToolkitTest.crashReportReachesTheSdkWithClassNameAndStack"));
    }

    @Test
    public void dataForwardProxySendsCodesOneAndTwo() throws Exception {
        final List<String> calls = new ArrayList<>();
        final IBinder[] registered = new IBinder[1];
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Each call must start with the IDataForward interface token, or enforceInterface
                // throws.
                data.enforceInterface("com.belmeno.mgpa.dataforwardsdk.IDataForward");
                if (code == 1) {
                    // Code 1 carries the callback binder, which is kept so the test can call back
                    // through it; any other code carries one string.
                    registered[0] = data.readStrongBinder();
                    calls.add("1");
                } else {
                    calls.add(code + " " + data.readString());
                }
                return true;
            }
        };
        // The remote is a Binder in this process, so each proxy call runs onTransact before
        // returning and calls is filled right away.
        DataForwardService service = DataForwardService.Stub.asInterface(remote);
        assertNull(DataForwardService.Stub.asInterface(null));
        final List<String> forwarded = new ArrayList<>();
        service.registerCallback(new DataForwardCallback.Stub() {
            @Override
            public void onDataForward(String data) {
                forwarded.add(data);
            }
        });
        service.updateGameInfo("{\"fps\":60}");
        // registerCallback is sent as code 1, and updateGameInfo is sent as code 2 with its
        // string.
        assertEquals("[1, 2 {\"fps\":60}]", calls.toString());

        Parcel back = Parcel.obtain();
        // The parcel follows the callback's wire format: its descriptor token first, then the
        // string.
        back.writeInterfaceToken(DataForwardCallback.Stub.DESCRIPTOR);
        back.writeString("from remote");
        registered[0].transact(DataForwardCallback.Stub.TRANSACTION_ON_DATA_FORWARD, back, null, 0);
        back.recycle();
        // Transacting on the kept binder reaches the registered stub's onDataForward.
        assertEquals("[from remote]", forwarded.toString());
    }

    @Test
    public void versionInfoParsing() throws Exception {
        VersionInfo info = new VersionInfo();
        // A null object is refused and leaves romVersion null; a missing software field becomes
        // the empty string.
        assertFalse(info.parseVersionInfo(null));
        assertNull(info.romVersion);
        assertTrue(info.parseVersionInfo(new JSONObject("{\"rom\":\"r1\"}")));
        assertEquals("r1", info.romVersion);
        assertEquals("", info.softwareVersion);
    }
}
