/*
 * Exercises the HTTP helpers against a real in-process server on the loopback interface, and also
 * tests the signal-strength monitor. The server echoes each request as its method, X-Test header
 * and body, so a test reads back exactly what the client sent. HttpClientUtil answers through an
 * HttpCallback on the main thread, and the tests drive that thread by running the Robolectric main
 * looper. HttpRequestDispatcher reports to a listener, and the tests wait for it on a blocking
 * queue instead.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.utils.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountHttpTest {
    private HttpServer server;
    private String base;

    /** Answers "<method> <X-Test header> <body>", with status 201 for /created. */
    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port; the real port is read back into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String in = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // getFirst gives null for a request without X-Test, which the echo prints as "null".
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " " + in).getBytes("UTF-8");
            // The length is the byte count after UTF-8 encoding, which must be sent before the
            // body is written.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/created") ? 201 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until the callback has answered. */
    private static String await(List<String> answers) throws Exception {
        // Waits at most 200 rounds of 20 ms, about 4 s, and each round runs the tasks posted to
        // the main looper, where the callbacks arrive. If nothing came, get(0) throws and the test
        // fails.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(0);
    }

    private static HttpCallback recorder(final List<String> answers) {
        return new HttpCallback() {
            @Override
            public void onSuccess(HttpClient2.HttpResponse response) {
                // Records whether the callback ran on the main thread, so each answer string
                // starts with true or false.
                answers.add(ThreadUtils.isMainThread() + " " + response.code + " " + new String(response.data));
            }

            @Override
            public void onFailure() {
                answers.add(ThreadUtils.isMainThread() + " failure");
            }
        };
    }

    @Test
    public void clientUtilGetAndPostAnswerOnTheMainThread() throws Exception {
        List<String> get = new ArrayList<>();
        List<HttpHeader> headers = Collections.singletonList(new HttpHeader("X-Test", "h1"));
        HttpClientUtil.get(headers, recorder(get), base + "/a");
        // The GET carries no body, hence the trailing space after h1.
        assertEquals("true 200 GET h1 ", await(get));

        List<String> post = new ArrayList<>();
        HttpClientUtil.post(null, recorder(post), base + "/a", "{\"k\":1}".getBytes());
        assertEquals("true 200 POST null {\"k\":1}", await(post));

        // With the server stopped the connection is refused, and the failure must still come back
        // on the main thread.
        server.stop(0);
        List<String> refused = new ArrayList<>();
        HttpClientUtil.get(null, recorder(refused), base + "/a");
        assertEquals("true failure", await(refused));
    }

    @Test
    public void dispatcherReportsStatusAndBodyToTheEngine() throws Exception {
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        HttpRequestDispatcher dispatcher = new HttpRequestDispatcher(
                (requestId, result, response) -> results.add(requestId + " " + result + " " + response), 15000);

        // The lower-case method goes out as PUT, the headers are given as the text of a JSON
        // object, and /created makes the status 201.
        dispatcher.send(7, base + "/created", "put", "body".getBytes(), "{\"X-Test\":\"h2\"}");
        assertEquals("7 201 PUT h2 body", results.poll(5, TimeUnit.SECONDS));
        dispatcher.send(8, base + "/a", "PATCH", null, null);
        // PATCH and header text that is not JSON each give a negative result with an empty
        // response; the queue is polled without running the main looper.
        assertEquals("8 -2 ", results.poll(5, TimeUnit.SECONDS));
        dispatcher.send(9, base + "/a", "GET", null, "not json");
        assertEquals("9 -1 ", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void signalMonitorKeepsTheStrengthItsListenerReceives() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SignalStrengthMonitor monitor = new SignalStrengthMonitor();
        monitor.start(context);
        // Builds a reading with a single GSM cell at -73 dBm.
        SignalStrength strength = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build();
        shadowOf(context.getSystemService(TelephonyManager.class)).setSignalStrength(strength);
        // The kept value is read from the private signalStrength field by reflection, and it must
        // equal the GSM strength of the reading the listener was handed.
        Field kept = SignalStrengthMonitor.class.getDeclaredField("signalStrength");
        kept.setAccessible(true);
        assertTrue(strength.getGsmSignalStrength() > 0);
        assertEquals(strength.getGsmSignalStrength(), kept.getInt(monitor));
    }
}
