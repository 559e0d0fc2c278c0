/*
 * Tests how the script VM starts and passes messages, reusing PixUITest.startGame and its coreLog.
 * Before each test the game starts, an init observer is set that records "methodNameID retCode",
 * and System.out is redirected into a buffer, because the game's callbacks print what they
 * receive. Tests shut the engine down and trigger a reload through a message or a sensitive
 * setting. They then read coreLog from a mark to check the order of file loads and messages, and
 * drain the main looper where delivery is posted. Teardown restores stdout and clears the observer
 * and the current activity.
 */
package com.syrotro.gcloud.msdk.pixui.core.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.pixui.core.MSDKInitObserver;
import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pixui.core.PixUITest;
import com.syrotro.gcloud.msdk.pixui.core.engine.MSDKJSEngine;
import com.syrotro.gcloud.msdk.pixui.core.sensitive.MSDKSensitive;
import com.syrotro.gcloud.msdk.pixui.core.sensitive.MSDKSensitiveInterface;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXInit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScriptVMTest {
    /**
     * Synchronized because init results may arrive from a thread other than the test's.
     */
    private final List<String> inits = Collections.synchronizedList(new ArrayList<String>());
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    /**
     * Starts the game, whose native side starts the VM with the game's callbacks: they print what
     * the game receives, and the VM's init reaches the init observer.
     */
    @Before
    public void startGame() {
        PixUITest.startGame();
        MSDKPlatform.setMSDKInitObserver(new MSDKInitObserver() {
            @Override
            public void onInitCompleteNotify(MSDKRet ret) {
                inits.add(ret.methodNameID + " " + ret.retCode);
            }

            @Override
            public void onStatusChangeNotify(MSDKRet ret) {
            }
        });
        // Setting the observer delivers the startup init at once, so clearing afterwards leaves
        // only inits caused by the test itself.
        inits.clear();
        out = System.out;
        // Auto-flush makes each printed line reach the buffer immediately.
        System.setOut(new PrintStream(printed, true));
    }

    private String received() throws Exception {
        return printed.toString("UTF-8");
    }

    /**
     * Copies the entries added after mark under the list's lock, so lines from earlier tests and
     * from startup are ignored.
     */
    private static List<String> logSince(int mark) {
        synchronized (PixUITest.coreLog) {
            return new ArrayList<>(PixUITest.coreLog.subList(mark, PixUITest.coreLog.size()));
        }
    }

    @After
    public void registeredScreenReadsTheIni() {
        System.setOut(out);
        MSDKPlatform.setMSDKInitObserver(null);
        // Without this, the next test would keep reading this test's ini from the current
        // activity.
        MSDKPlatform.setActivityCur(null);
    }

    @Test
    public void directMappingRunsEveryModuleThenSendsTheQueuedMessages() throws Exception {
        PixUITest.IniActivity screen = PixUITest.withIni("MSDK_PIX_FAAS_UPDATE = 0\n");
        // The sensitive module's library is in the app but does not link.
        File libs = Files.createTempDirectory("lib").toFile();
        // An empty file named like the library stands in the native library dir, so the library is
        // present but cannot link.
        assertTrue(new File(libs, "libMSDKPIXSensitive.so").createNewFile());
        screen.getApplicationInfo().nativeLibraryDir = libs.getPath();
        MSDKPlatform.setActivityCur(screen);
        // After shutdown the libraries count as not loaded, so the next message must bring
        // everything up again.
        MSDKJSEngine.getInstance().shutDown();
        assertFalse(MSDKPIXInit.isLoadLibDone());

        int mark = PixUITest.coreLog.size();
        MSDKScriptVMManager.sendAsyncMessage("{\"seq\":\"s1\",\"channel\":\"game\",\"params\":{}}");
        // Sending while the VM is down queues the message, and idling the main looper runs the
        // posted load and delivery.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> log = logSince(mark);
        int core = log.indexOf("doFile: assets://msdkpix/MSDKPIXCore");
        int sensitive = log.indexOf("doFile: assets://msdkpix/MSDKPIXSensitive");
        int verifier = log.indexOf("doFile: assets://verifier");
        int queued = log.indexOf("message: {\"seq\":\"s1\",\"channel\":\"game\",\"params\":{}}");
        // Chaining the indices requires each line to be present, since any -1 breaks the order.
        // Core, sensitive and verifier must load before the queued message is sent.
        assertTrue(log.toString(), 0 <= core && core < sensitive && sensitive < verifier && verifier < queued);
        // The verifier script is loaded exactly once during the reload.
        assertEquals(log.toString(), 1, Collections.frequency(log, "doFile: assets://verifier"));
        // The reload reports a single init result, and its retCode is 0.
        assertEquals("[101 0]", inits.toString());
        assertTrue(received(), received().contains("game callback receives: {\"seq\":\"s1\",\"channel\":\"game\",\"ret\":0}"));
    }

    @Test
    public void hotUpdateGivesTheModuleMapAndShutsItsEngineDown() throws Exception {
        final List<HashMap<String, String>> maps = new ArrayList<>();
        // The listener copies the map, so the record stays as delivered even if the passed map
        // changes later.
        MSDKPIXHotUpdateManager.setOnHotUpdateListener(files -> maps.add(new HashMap<>(files)));
        MSDKPIXHotUpdateManager.hotUpdate(new ArrayList<>(Arrays.asList("MSDKPIXCore", "MSDKPIXSensitive")));
        HashMap<String, String> expected = new HashMap<>();
        expected.put("core", "assets://msdkpix/MSDKPIXCore");
        expected.put("sensitive", "assets://msdkpix/MSDKPIXSensitive");
        assertEquals(Collections.singletonList(expected), maps);
        // After the update the HOT_UPDATE engine is left destroyed.
        assertEquals(MSDKJSEngine.EngineStatus.DESTROYED, MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).getEngineStatus());
    }

    @Test
    public void aSensitiveSettingMadeBeforeLoadingIsDeliveredAfterItInOrder() throws Exception {
        final List<String> observed = new ArrayList<>();
        MSDKSensitive.registerSensitiveObserver(new MSDKSensitiveInterface() {
            @Override
            public void setCouldCollectSensitiveInfo(boolean isAllow) {
                observed.add("could " + isAllow);
            }

            @Override
            public void setSensitiveInfo(String info) {
                observed.add("info " + info);
            }
        });
        // Shutting down first means both settings are made while the engine is not loaded.
        MSDKJSEngine.getInstance().shutDown();
        int mark = PixUITest.coreLog.size();
        MSDKSensitive.setSensitiveInfo("{\"model\":\"x\"}");
        MSDKSensitive.setCouldCollectSensitiveInfo(false);
        // Observers are called at once, in call order, whether or not the engine is loaded.
        assertEquals("[info {\"model\":\"x\"}, could false]", observed.toString());

        List<String> log = logSince(mark);
        int verifier = log.indexOf("doFile: assets://verifier");
        int info = -1;
        int could = -1;
        // Keeps the last log index of each sensitive-channel message, telling them apart by the
        // methodID strings "3" and "2".
        for (int i = 0; i < log.size(); i++) {
            if (log.get(i).contains("msdkpix-sensitive") && log.get(i).contains("\"methodID\":\"3\"")) {
                info = i;
            } else if (log.get(i).contains("msdkpix-sensitive") && log.get(i).contains("\"methodID\":\"2\"")) {
                could = i;
            }
        }
        // Both settings reach the engine only after the verifier loads, in the order they were
        // made, and -1 for either breaks the chain.
        assertTrue(log.toString(), 0 <= verifier && verifier < info && info < could);
    }

    @Test
    public void aMessageFromTheEngineReachesTheListenerOnTheMainThread() throws Exception {
        Thread game = new Thread(() -> MSDKScriptVMManager.sendAsyncMessage("{\"seq\":\"g7\",\"channel\":\"game\",\"params\":{}}"));
        game.start();
        // Joining ensures the send from the other thread has returned before checking the output.
        game.join();
        String answer = "game callback receives: {\"seq\":\"g7\",\"channel\":\"game\",\"ret\":0}";
        // Nothing is printed yet, because the reply is posted to the main looper rather than
        // delivered on the sending thread.
        assertFalse(received(), received().contains(answer));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received(), received().contains(answer));
    }
}
