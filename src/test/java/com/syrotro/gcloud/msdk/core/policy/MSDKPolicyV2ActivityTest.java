/*
 * Exercises the policy consent screen under Robolectric. Each test builds MSDKPolicyV2Activity and
 * finds its dialog through ShadowDialog. It clicks a button looked up by resource name, then
 * checks the device-info flag on the TDataMaster singleton, the next started activity and the
 * requests recorded by a local PopupConfigServer. That server starts before each test on the port
 * parsed from the shipped MSDKConfig.ini, so the request the screen sends after agreeing lands on
 * it, and it stops after each test. One test swaps in an asset package holding its own ini, and
 * another makes MSDKPopup.init throw to cover the path with no dialog.
 */
package com.syrotro.gcloud.msdk.core.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;

import com.syrotro.gcloud.msdk.popup.MSDKPopup;
import com.syrotro.gcloud.msdk.stub.PopupConfigServer;
import com.tdatamaster.tdm.TDataMaster;
import com.tencent.tmgp.dfm.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MSDKPolicyV2ActivityTest {
    private PopupConfigServer server;

    /** The port of MSDK_POP_URL in the shipped MSDKConfig.ini. */
    public static int popupPort() throws Exception {
        // Paths.get resolves against the process working directory, so this finds the ini only
        // when tests run from the module root.
        String ini = new String(Files.readAllBytes(Paths.get("src/main/assets/MSDKConfig.ini")), "UTF-8");
        Matcher port = Pattern.compile("MSDK_POP_URL\\s*=\\s*http://[^:/]+:(\\d+)/").matcher(ini);
        assertTrue(port.find());
        return Integer.parseInt(port.group(1));
    }

    @Before
    public void startServer() throws Exception {
        // Every request gets this JSON body, and binding to the port the screen reads means the
        // screen's request after agreeing is recorded in server.requests.
        server = new PopupConfigServer(popupPort(), "{\"content\":\"policy v2\"}");
    }

    @After
    public void stopServer() {
        // Stopping frees the port, because the next test's server binds the same one.
        server.stop();
    }

    private static int id(MSDKPolicyV2Activity activity, String name) {
        // getIdentifier returns 0 when the app's package has no id of that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void firstRunShowsTheDialogAndAgreeReachesTheTarget() throws Exception {
        // setup() drives create, start and resume, and on a first run the screen shows its dialog
        // during that sequence.
        MSDKPolicyV2Activity activity = Robolectric.buildActivity(MSDKPolicyV2Activity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing has started yet: the screen waits for a choice before moving on.
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.findViewById(id(activity, "msdkpopup_policy_dialog_confirm")).performClick();
        assertTrue(TDataMaster.getInstance().deviceInfoEnabled);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(request.requestedPermissions.length > 0);
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so this
        // reports every requested permission as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The popup config request is not recorded synchronously with the click, so this polls up
        // to 100 × 50 ms = 5 s for the first recorded request.
        for (int i = 0; i < 100 && server.requests.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("/popup/config?game_id=1001&sdk_key=dfmPopupKey", server.requests.get(0));

        // Clearing the latest dialog means the null check below only sees dialogs created by the
        // second screen.
        ShadowDialog.reset();
        // The agreement from the first screen carries over within this test, so a second screen
        // shows no dialog and forwards straight on.
        MSDKPolicyV2Activity later = Robolectric.buildActivity(MSDKPolicyV2Activity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    /** The policy screen reading its own MSDKConfig.ini, given as an asset package. */
    public static class IniPolicyActivity extends MSDKPolicyV2Activity {
        /**
         * Static because Robolectric creates the activity instance itself, so the test must set
         * this before building it. Only the test below assigns it.
         */
        static AssetManager assets;

        /**
         * Every asset read by the screen goes through this AssetManager, whose only asset is the
         * zip's MSDKConfig.ini.
         */
        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void theLastMatchingIniLineWinsAndAnAbsentKeyIsSentEmpty() throws Exception {
        int port;
        // Port 0 makes the OS pick a free port, and the socket is closed before PopupConfigServer
        // binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PopupConfigServer own = new PopupConfigServer(port, "{}");
        File zip = File.createTempFile("ini", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/MSDKConfig.ini"));
            // The ini has three MSDK_GAME_ID lines: "1", "22" padded with spaces, and "3x". The
            // request expected below carries 22: the padded line is trimmed, and the "3x" line
            // does not count. There is no sdk key line, so sdk_key goes out empty. The URL path
            // "/config" becomes the request path.
            out.write(("MSDK_POP_URL = http://127.0.0.1:" + port + "/config\n"
                    + "MSDK_GAME_ID = 1\n  MSDK_GAME_ID = 22  \nMSDK_GAME_ID = 3x\n").getBytes("UTF-8"));
            out.closeEntry();
        }
        // AssetManager's no-argument constructor and addAssetPath are not public API, hence
        // reflection; zip entries under assets/ become assets.
        IniPolicyActivity.assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(IniPolicyActivity.assets, zip.getPath());
        try {
            IniPolicyActivity activity = Robolectric.buildActivity(IniPolicyActivity.class).setup().get();
            ShadowDialog.getLatestDialog().findViewById(id(activity, "msdkpopup_policy_dialog_confirm")).performClick();
            for (int i = 0; i < 100 && own.requests.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals("/config?game_id=22&sdk_key=", own.requests.get(0));
        } finally {
            own.stop();
        }
    }

    @Test
    public void rejectTurnsDeviceInfoOffAndCloses() {
        // Turning the flag on first shows that rejecting switches it off, rather than it being off
        // from the start.
        TDataMaster.getInstance().enableDeviceInfo(true);
        MSDKPolicyV2Activity activity = Robolectric.buildActivity(MSDKPolicyV2Activity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id(activity, "msdkpopup_policy_dialog_cancel")).performClick();
        assertFalse(TDataMaster.getInstance().deviceInfoEnabled);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Rejecting sends no popup config request to the server on the shipped port.
        assertTrue(server.requests.isEmpty());
    }

    /** A popup module that fails at init, so the screen's reflective lookups stop there. */
    @Implements(MSDKPopup.class)
    public static class ShadowFailingPopup {
        @Implementation
        protected static void init(Context context) {
            throw new IllegalStateException("no popup module");
        }
    }

    @Test
    @Config(instrumentedPackages = "com.syrotro.gcloud.msdk.popup", shadows = ShadowFailingPopup.class)
    public void withoutThePopupModuleTheScreenGoesStraightOn() {
        MSDKPolicyV2Activity activity = Robolectric.buildActivity(MSDKPolicyV2Activity.class).setup().get();
        // With init failing, the screen shows no dialog, leaves device info on and starts
        // PermissionActivity directly.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(TDataMaster.getInstance().deviceInfoEnabled);
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
