/*
 * Shared helpers and tests for the PixUI core module. startGame builds the game activity and
 * initializes MSDKPlatform with it. Once, it registers a JS engine log listener so that coreLog
 * collects every engine log line, and then it registers the lifecycle. Other tests, ScriptVMTest
 * among them, reuse it and read coreLog back through lastLogged. withIni builds an activity whose
 * only asset is a given MSDKConfig.ini, so INI parsing can be tested by making that activity
 * current. The remaining tests cover lifecycle dispatch and parameter caching, the init observer,
 * HTTP get and post, base64 file IO, URI query parsing, analytics reports and a reflective
 * callback proxy.
 */
package com.syrotro.gcloud.msdk.pixui.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;

import com.epicgames.ue4.GameActivity;
import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pixui.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pixui.core.engine.MSDKJSEngine;
import com.syrotro.gcloud.msdk.pixui.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pixui.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pixui.core.network.MSDKHttpRequest;
import com.syrotro.gcloud.msdk.pixui.core.network.MSDKHttpResponse;
import com.syrotro.gcloud.msdk.pixui.core.proxy.MSDKCallbackImpl;
import com.syrotro.gcloud.msdk.pixui.core.tdm.MSDKTDMNativeProxy;
import com.syrotro.gcloud.msdk.pixui.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXINI;
import com.tdatamaster.tdm.TDataMaster;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PixUITest {
    /** What the CORE engine stand-in reports to its log listeners: files done and messages received. */
    public static final List<String> coreLog = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Guards the listener registration so that repeated startGame calls do not add a second
     * listener, which would log every line twice.
     */
    private static boolean logging;

    /** Starts the game screen and hands it to the PixUI module, as the game does. */
    public static Activity startGame() {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // MSDKPlatform gets the activity before its lifecycle is registered and before the engine
        // listener is attached.
        MSDKPlatform.initialize(activity);
        if (!logging) {
            logging = true;
            MSDKJSEngine.getInstance().addOnLogListener((type, message) -> coreLog.add(message));
        }
        MSDKPlatform.registerMSDKLifeCycle(activity);
        return activity;
    }

    /** A screen whose assets hold only the given MSDKConfig.ini. */
    public static class IniActivity extends Activity {
        /**
         * Filled by withIni after the instance is built, because Robolectric constructs the
         * activity.
         */
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    public static IniActivity withIni(String ini) throws Exception {
        // The entry path assets/MSDKConfig.ini mirrors an APK's layout, so addAssetPath exposes it
        // as the asset MSDKConfig.ini.
        File zip = File.createTempFile("ini", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/MSDKConfig.ini"));
            out.write(ini.getBytes("UTF-8"));
            out.closeEntry();
        }
        // get() without setup() returns the instance without running its lifecycle, because it
        // serves only as a source of assets.
        IniActivity activity = Robolectric.buildActivity(IniActivity.class).get();
        activity.assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.assets, zip.getPath());
        return activity;
    }

    /**
     * Scans from newest to oldest and returns the most recent line with the prefix, or null if
     * there is none. For example, with ["message: {a}", "doFile: x", "message: {b}"], the prefix
     * "message: {" gives "message: {b}". The lock keeps other threads from appending during the
     * scan.
     */
    static String lastLogged(String prefix) {
        synchronized (coreLog) {
            for (int i = coreLog.size() - 1; i >= 0; i--) {
                if (coreLog.get(i).startsWith(prefix)) {
                    return coreLog.get(i);
                }
            }
        }
        return null;
    }

    /** Counts each lifecycle call it gets. */
    static class CountingModule implements ILifeCycle {
        /**
         * Calls are recorded in arrival order. onCreate records the bundle's "k" value, so
         * "onCreate null" means it got no bundle.
         */
        final List<String> calls = new ArrayList<>();

        public void onCreate(Bundle bundle) { calls.add("onCreate " + (bundle == null ? null : bundle.getString("k"))); }
        public void onStart() { calls.add("onStart"); }
        public void onResume() { calls.add("onResume"); }
        public void onPause() { calls.add("onPause"); }
        public void onStop() { calls.add("onStop"); }
        public void onDestroy() { calls.add("onDestroy"); }
        public void onSaveInstanceState(Bundle outState) { calls.add("onSaveInstanceState"); }
        public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode); }
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.add("onRequestPermissionsResult"); }
    }

    @Test
    public void initializeGivesModulesOnCreateAndTheEngineALifecycleMessage() throws Exception {
        CountingModule module = new CountingModule();
        // Registered before startGame so that the module sees the onCreate dispatched during
        // startup.
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(module);
        startGame();
        assertTrue(NDKHelper.isCppReady());
        assertTrue(module.calls.contains("onCreate null"));
        // The most recent engine message is JSON after the "message: " prefix, and the lifecycle
        // event sends it on the "android-lifecycle" channel.
        JSONObject message = new JSONObject(lastLogged("message: {").substring("message: ".length()));
        assertEquals("android-lifecycle", message.getString("channel"));
        assertTrue(message.getJSONObject("params").getString("methodID").matches("\\d+"));
        // The log carries the game id that MSDKConfig.ini gives, read before any screen is registered.
        MSDKLog.w("", "initialized");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MSDKPIX");
        // The last MSDKPIX entry is taken as the one just written, and its text doubles as the
        // failure message.
        assertTrue(logs.get(logs.size() - 1).msg, logs.get(logs.size() - 1).msg.startsWith("[W][MSDK][1001]"));
    }

    @Test
    public void anActivityEventIsCachedAndReadBack() throws Exception {
        Activity activity = startGame();
        CountingModule module = new CountingModule();
        // Registered after startup, so this module sees only the events sent below.
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(module);
        Intent data = new Intent("result");
        MSDKPlatform.onActivityResult(7, Activity.RESULT_OK, data);
        assertTrue(module.calls.contains("onActivityResult 7"));

        // The engine message for the result carries methodID and uniqueID as strings, and together
        // they key the cached event parameters.
        JSONObject params = new JSONObject(lastLogged("message: {").substring("message: ".length())).getJSONObject("params");
        long methodID = Long.parseLong(params.getString("methodID"));
        int uniqueID = Integer.parseInt(params.getString("uniqueID"));
        // requestCode and resultCode come back as longs, and the Intent comes back as the very
        // same object.
        assertEquals(7, MSDKPIXLifeCycleManager.getParameterLong("requestCode", methodID, uniqueID));
        assertEquals((long) Activity.RESULT_OK, MSDKPIXLifeCycleManager.getParameterLong("resultCode", methodID, uniqueID));
        assertSame(data, MSDKPIXLifeCycleManager.getParameterObject("intent", methodID, uniqueID));
        // removeParams drops the cached entry, so a later lookup with the same keys gives null.
        MSDKPIXLifeCycleManager.removeParams(methodID, uniqueID);
        assertNull(MSDKPIXLifeCycleManager.getParameterObject("intent", methodID, uniqueID));

        MSDKPlatform.onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
        MSDKPlatform.onNewIntent(new Intent());
        assertTrue(module.calls.containsAll(java.util.Arrays.asList("onRequestPermissionsResult", "onNewIntent")));
    }

    @Test
    public void theInitObserverGetsTheInitResult() {
        startGame();
        List<String> results = new ArrayList<>();
        // The observer is set after init has finished, and the assertion right after shows the
        // stored result is delivered during this call. onStatusChangeNotify is not triggered.
        MSDKPlatform.setMSDKInitObserver(new MSDKInitObserver() {
            @Override
            public void onInitCompleteNotify(MSDKRet ret) {
                results.add("init " + ret.methodNameID + " " + ret.retCode);
            }

            @Override
            public void onStatusChangeNotify(MSDKRet ret) {
                results.add("status " + ret.retCode);
            }
        });
        assertEquals("[init 101 0]", results.toString());
        // Cleared so that later tests in the same JVM do not feed this observer.
        MSDKPlatform.setMSDKInitObserver(null);
    }

    @Test
    public void httpRequestGetAndPostAgainstALoopbackServer() throws Exception {
        // Port 0 on loopback picks a free port. The handler echoes the method, the X-A header and
        // the body as one line.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-A") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            boolean cut = exchange.getRequestURI().getPath().equals("/cut");
            // For "/cut" the declared length is 10 bytes more than is sent, so the client keeps
            // waiting for the rest.
            exchange.sendResponseHeaders(200, cut ? body.length + 10 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
                out.flush();
                // "/cut" stops part way, for longer than the request's read timeout.
                Thread.sleep(cut ? 2000 : 0);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interrupt is wrapped.
                throw new IOException(e);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
        try {
            // Headers go in as a JSON object string. A GET has an empty body, which leaves the
            // echo ending in a space.
            MSDKHttpResponse get = MSDKHttpRequest.get(url, "{\"X-A\":\"1\"}", null);
            assertEquals(200, get.statusCode);
            assertEquals("GET 1 ", new String(get.data));
            // No headers are given, so getFirst returns null and the echo reads "POST null body".
            MSDKHttpResponse post = MSDKHttpRequest.post(url, "body".getBytes(), null, null);
            assertEquals(200, post.statusCode);
            assertEquals("POST null body", new String(post.data));
            // Download options: save under the app files dir as cut.bin with a readTimeout of 1,
            // which the stalled "/cut" response outlasts.
            String save = "{\"isDownload\":true,\"saveDir\":\"" + RuntimeEnvironment.getApplication().getFilesDir() + "\",\"saveFileName\":\"cut.bin\",\"readTimeout\":1}";
            assertEquals(-2, MSDKHttpRequest.get(url.replace("/x", "/cut"), null, save).statusCode);
            // An empty or null URL gives status -1, while the stalled download above gives -2.
            assertEquals(-1, MSDKHttpRequest.get("", null, null).statusCode);
            assertEquals(-1, MSDKHttpRequest.post(null, new byte[0], null, null).statusCode);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fileRoundTrip() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pix.txt").getPath();
        // With false the text is written and read as is, and the non-ASCII characters survive the
        // round trip.
        assertTrue(MSDKFile.writeFile(path, "文件 content", false));
        assertEquals("文件 content", MSDKFile.readFile(path, false));
        // The two-argument writeFile decodes its base64 input, so reading back as plain text gives
        // "abc". The one-argument readFile re-encodes the content with a trailing newline.
        assertTrue(MSDKFile.writeFile(path, "YWJj"));
        assertEquals("abc", MSDKFile.readFile(path, false));
        assertEquals("YWJj\n", MSDKFile.readFile(path));
        // Input that is not base64 makes writeFile return false.
        assertFalse(MSDKFile.writeFile(path, "not base64!"));
        // A missing file reads as an empty string, not null.
        assertEquals("", MSDKFile.readFile(path + ".missing", false));
    }

    @Test
    public void iniTakesTheFirstMatchAndDropsComments() throws Exception {
        // The commented-out line is ignored, " # game" is cut from 42, and the later 43 is ignored
        // because the first match wins. FAAS host keeps everything after the first '=', giving
        // "a=b", and "broken line" has no '=' and is skipped. With no MSDK_PIX_FAAS_UPDATE line,
        // isPixFaasUpdate reports true.
        MSDKPlatform.setActivityCur(withIni("# MSDK_GAME_ID = 5\nMSDK_GAME_ID = 42 # game\nMSDK_GAME_ID = 43\nMSDK_PIX_FAAS_HOST=a=b\nbroken line\n"));
        try {
            assertEquals(42, MSDKPIXINI.getGameID());
            assertEquals("a=b", MSDKPIXINI.getFaasHost());
            assertTrue(MSDKPIXINI.isPixFaasUpdate());
            assertEquals("dflt", MSDKPIXINI.getValue("MISSING", "dflt"));
        } finally {
            // Resetting the current activity in finally makes later tests read the shipped ini
            // again.
            MSDKPlatform.setActivityCur(null);
        }
    }

    @Test
    public void commonToolsConversions() throws Exception {
        // The query mixes a key without a value, a value holding a second '=', and an encoded key
        // and value. The expectations are b → "", c → "2" (the text after the second '=' is
        // dropped) and "d e" → "x&y=z".
        Uri uri = Uri.parse("https://x.test/p?a=1&b&c=2=3&d%20e=x%26y%3Dz");
        Bundle bundle = CommonTools.parseUriQuery2Bundle(uri);
        assertEquals("1", bundle.getString("a"));
        assertEquals("", bundle.getString("b"));
        assertEquals("2", bundle.getString("c"));
        assertEquals("x&y=z", bundle.getString("d e"));
        JSONObject json = new JSONObject(CommonTools.parseUriQuery2Json(uri));
        assertEquals("1", json.getString("a"));
        assertEquals("x&y=z", json.getString("d e"));
        // A URI with no query converts to the empty JSON object.
        assertEquals("{}", CommonTools.parseUriQuery2Json(Uri.parse("https://x.test/p")));
        Map<String, String> map = new HashMap<>();
        map.put("k", "v");
        assertEquals("v", new JSONObject(CommonTools.convertMapToString(map)).getString("k"));
        assertTrue(CommonTools.isAppInstalled(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(CommonTools.isAppInstalled(RuntimeEnvironment.getApplication(), "no.such.app"));
        assertTrue(CommonTools.isNull(CommonTools.getNull()));
    }

    @Test
    public void tdmReportsReachTheAnalyticsSdk() throws Exception {
        startGame();
        assertTrue(MSDKTDMNativeProxy.initialize(RuntimeEnvironment.getApplication()));
        assertTrue(TDataMaster.getInstance().initialized);
        // The report is not recorded synchronously, so this polls up to 100 × 20 ms for a record
        // joining source id, event name and payload.
        MSDKTDMNativeProxy.reportBinary(MSDKTDMNativeProxy.TDM_MSDK_SRC_ID, "pix_event", "payload");
        for (int i = 0; i < 100 && !TDataMaster.getInstance().reports.contains("2003 pix_event payload"); i++) {
            Thread.sleep(20);
        }
        assertTrue(TDataMaster.getInstance().reports.contains("2003 pix_event payload"));
    }

    /** The target of the callback proxy below. */
    public static final List<String> forwarded = new ArrayList<>();

    /**
     * Public and static because the proxy finds it by class name and method name through
     * reflection.
     */
    public static void onCallback(String data) {
        forwarded.add(data);
    }

    public interface TextCallback {
        void onText(String text);
    }

    @Test
    public void callbackProxyForwardsItsCalls() {
        // The proxy implements the named interface and forwards each call's argument to
        // onCallback. An interface name that cannot be loaded gives null.
        TextCallback callback = (TextCallback) MSDKCallbackImpl.CreateCallback(TextCallback.class.getName(), PixUITest.class.getName(), "onCallback");
        callback.onText("hello");
        assertEquals("[hello]", forwarded.toString());
        assertNull(MSDKCallbackImpl.CreateCallback("no.such.Callback", PixUITest.class.getName(), "onCallback"));
    }
}
