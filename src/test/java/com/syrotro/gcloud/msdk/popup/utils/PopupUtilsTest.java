/*
 * Tests HttpUtils against a loopback echo server and a raw socket that stalls mid-body, then
 * round-trips MSDKCryptUtils with the Robolectric application context. The echo server answers
 * every path with the request method, a space and the body. So a GET gives "GET " and a POST gives
 * its own body back. Once the server is stopped, the same calls must report
 * HttpUtils.HTTP_STATE_CODE_IO_ERROR instead of throwing. The stalled socket checks that a
 * download cut short gives false and leaves no file behind.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PopupUtilsTest {

    /** A loopback server that answers "<method> <body>" to every request. */
    private static HttpServer echoServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            byte[] body = (exchange.getRequestMethod() + " " + new String(in, "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void httpHelpersTalkToTheServerAndReportFailures() throws Exception {
        HttpServer server = echoServer();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            HttpUtils.Response get = HttpUtils.doGet(Uri.parse(base + "/config"));
            assertEquals(200, get.status);
            assertEquals("GET ", get.content);

            HttpUtils.Response post = HttpUtils.doPost(Uri.parse(base + "/report"), "{\"a\":1}");
            assertEquals(200, post.status);
            assertEquals("POST {\"a\":1}", post.content);

            File dir = Files.createTempDirectory("popup").toFile();
            assertTrue(HttpUtils.downloadFile(Uri.parse(base + "/file"), new File(dir, "out.txt")));
            assertEquals("GET ", new String(Files.readAllBytes(new File(dir, "out.txt").toPath())));
            // The directory holds only out.txt, so a download that succeeds leaves no other file
            // next to its target.
            assertEquals(1, dir.list().length);
            assertTrue(new File(dir, "taken").mkdir());
            // The target path is already a directory, so the download cannot write there and must
            // return false.
            assertFalse(HttpUtils.downloadFile(Uri.parse(base + "/file"), new File(dir, "taken")));
            assertFalse(HttpUtils.downloadFile(Uri.parse(base + "/file"), dir.getPath(), ""));
        } finally {
            server.stop(0);
        }
        // The server is stopped, so the connection is refused and doGet gives a status of
        // HTTP_STATE_CODE_IO_ERROR instead of throwing.
        HttpUtils.Response refused = HttpUtils.doGet(Uri.parse(base + "/config"));
        assertEquals(HttpUtils.HTTP_STATE_CODE_IO_ERROR, refused.status);
        assertEquals(HttpUtils.HTTP_STATE_CODE_IO_ERROR, HttpUtils.doPost(Uri.parse(base + "/report"), "x").status);

        // A server that sends the headers and part of the body, then stalls.
        Socket[] held = new Socket[1];
        // The headers promise 10 bytes but only "abc" (3) is sent, and the socket stays open, so
        // the client waits for the other 7.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    held[0] = stalled.accept();
                    held[0].getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc".getBytes("UTF-8"));
                } catch (Exception ignored) {
                }
            }).start();
            File out = new File(Files.createTempDirectory("popup").toFile(), "stalled.txt");
            // The download runs on its own thread so the wait can be capped at 30 s. A hang then
            // fails with TimeoutException instead of blocking the suite.
            Future<Boolean> download = Executors.newSingleThreadExecutor().submit(
                    () -> HttpUtils.downloadFile(Uri.parse("http://127.0.0.1:" + stalled.getLocalPort() + "/file"), out));
            assertFalse(download.get(30, TimeUnit.SECONDS));
            // The partial "abc" must not be left on disk after the failed download.
            assertFalse(out.exists());
            // The socket is closed only after the assertions, so the stall lasts for the whole
            // download.
            held[0].close();
        }
    }

    @Test
    public void cryptRoundTripWithTheFileKeyAndItsRejects() {
        Context context = RuntimeEnvironment.getApplication();
        String encrypted = MSDKCryptUtils.encrypt(context, "remote config 配置");
        assertEquals('3', encrypted.charAt(0));
        // Encrypting the same text twice gives different output, so the result depends on more
        // than the text and the key.
        assertNotEquals(encrypted, MSDKCryptUtils.encrypt(context, "remote config 配置"));
        assertEquals("remote config 配置", MSDKCryptUtils.decrypt(context, encrypted));

        assertEquals("", MSDKCryptUtils.encrypt(context, ""));
        assertEquals("", MSDKCryptUtils.decrypt(context, ""));
        // Replacing the leading '3' makes decrypt reject the input and return "" rather than
        // garbage.
        assertEquals("", MSDKCryptUtils.decrypt(context, "x" + encrypted.substring(1)));
    }
}
