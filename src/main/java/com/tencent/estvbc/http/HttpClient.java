/*
 * Keeps one shared client; doRequest wraps each call in an HttpTask and hands it to a pool,
 * returning at once.
 */
package com.tencent.estvbc.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request as an HttpTask on a background thread; the callback runs on the main thread.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    /**
     * A cached pool starts a thread for each request that finds none idle, and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void doRequest(String url, String body, Map<String, String> headers, HttpCallback callback) {
        executor.execute(new HttpTask(url, body, headers, callback));
    }
}
