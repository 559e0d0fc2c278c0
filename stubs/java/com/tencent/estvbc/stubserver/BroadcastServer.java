package com.tencent.estvbc.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the broadcast SDK's HTTP service (outside this project), on loopback. It knows one
 * app (sdk_appid and its secret key) and checks each request's X-ESTV-Token: the SHA-256, in
 * lower-case hex, of the path, "?" and the query, the body, and the secret key. It serves
 * /v1/core/auth (an auth token and the switches in configKey), /v1/tvservice/get_tab_list (which
 * also wants that auth token), and the plugin file at /v1/plugin/estvbc-plugin.zip. A request that
 * fails a check is answered with result 1001 (bad signature) or 1002 (not signed in).
 */
public class BroadcastServer {
    public static final int RESULT_BAD_SIGN = 1001;
    public static final int RESULT_NO_AUTH = 1002;

    /** The switches and settings sent with each auth answer; a test may change them. */
    public final Map<String, String> configKey = new HashMap<String, String>();
    private final String sdkAppId;
    private final String secretKey;
    private final HttpServer server;
    private final Gson gson = new Gson();
    private volatile String authToken;

    public BroadcastServer(int port, String sdkAppId, String secretKey) throws IOException {
        this.sdkAppId = sdkAppId;
        this.secretKey = secretKey;
        configKey.put("kaibo_switch", "1");
        configKey.put("should_recovery_switch", "0");
        configKey.put("app_config", "{\"douyin_bcs_appid\":\"dy-app-1\"}");
        configKey.put("plugin_url", "/v1/plugin/estvbc-plugin.zip");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/core/auth", exchange -> {
            if (signed(exchange)) {
                authToken = UUID.randomUUID().toString();
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("auth_token", authToken);
                data.put("config_key", configKey);
                answer(exchange, 0, data);
            }
        });
        server.createContext("/v1/tvservice/get_tab_list", exchange -> {
            if (signed(exchange)) {
                if (authToken == null || !authToken.equals(exchange.getRequestHeaders().getFirst("X-ESTV-AuthToken"))) {
                    answer(exchange, RESULT_NO_AUTH, null);
                    return;
                }
                Map<String, Object> tab = new HashMap<String, Object>();
                tab.put("id", "1");
                tab.put("name", "直播");
                answer(exchange, 0, java.util.Collections.singletonMap("tabs", java.util.Collections.singletonList(tab)));
            }
        });
        server.createContext("/v1/plugin/estvbc-plugin.zip", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("plugin.txt"));
                zip.write("broadcast plugin stand-in".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            send(exchange, bytes.toByteArray());
        });
        server.start();
    }

    private boolean signed(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        String appId = null;
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("sdk_appid=")) {
                appId = URLDecoder.decode(pair.substring("sdk_appid=".length()), "UTF-8");
            }
        }
        String expected = sha256(exchange.getRequestURI().getPath() + "?" + query + body + secretKey);
        if (!sdkAppId.equals(appId) || !expected.equals(exchange.getRequestHeaders().getFirst("X-ESTV-Token"))) {
            answer(exchange, RESULT_BAD_SIGN, null);
            return false;
        }
        return true;
    }

    private void answer(HttpExchange exchange, int result, Object data) throws IOException {
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("result", result);
        if (data != null) {
            reply.put("data", data);
        }
        send(exchange, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
