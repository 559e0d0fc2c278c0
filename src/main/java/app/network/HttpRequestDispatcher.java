/*
 * Performs HTTP requests described by plain strings on the background executor and reports each
 * outcome to an EngineNotifier by request id. send only queues a RequestRunnable; run checks url
 * and method, parses the method name, opens the connection using the dispatcher's timeout for both
 * arguments, adds headers from a JSON object string, and sends the body for any method other than
 * GET or DELETE. The notifier receives the HTTP status code and response text on success, -2 when
 * the url or method is empty or unknown, and -1 on IOException.
 */
package app.network;

import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

import app.common.IoUtils;
import app.engine.EngineNotifier;
import app.thread.BackgroundExecutor;

/**
 * 发送HTTP请求。请求结果，通过回调{@link EngineNotifier#onHttpResponse(int, int, String)}通知上层。
 */
public class HttpRequestDispatcher {

    private final EngineNotifier callback;
    private final int timeout;

    public HttpRequestDispatcher(EngineNotifier callback, int timeout) {
        this.callback = callback;
        this.timeout = timeout;
    }

    /**
     * A null response becomes the empty string; other bytes are decoded with the platform default
     * charset.
     */
    private void notifyResult(int requestId, int result, byte[] response) {
        String text;
        if (response == null) {
            text = "";
        } else {
            text = new String(response);
        }
        this.callback.onHttpResponse(requestId, result, text);
    }

    public void send(final int requestId, final String url, final String method, final byte[] body, final String headers) {
        BackgroundExecutor.execute(new RequestRunnable(requestId, url, method, body, headers));
    }

    private class RequestRunnable implements Runnable {
        private final int requestId;
        private final String url;
        private final String method;
        private final byte[] body;
        private final String headers;

        RequestRunnable(int requestId, String url, String method, byte[] body, String headers) {
            this.requestId = requestId;
            this.url = url;
            this.method = method;
            this.body = body;
            this.headers = headers;
        }

        private HttpClient2.HttpResponse execute(HttpClient2.HttpMethod method) throws IOException {
            HttpClient2 hc = new HttpClient2(timeout, timeout);
            HttpURLConnection uc = hc.createConnection(HttpClient2.createUrl(this.url), method, null);
            applyHeaders(uc, this.headers);
            // GET and DELETE go out without a body; POST and PUT send this.body through
            // executeWithBody.
            switch (method) {
                case GET:
                case DELETE:
                    return HttpClient2.execute(uc);
                default:
                    return HttpClient2.executeWithBody(uc, this.body);
            }
        }

        /**
         * 把JSON对象形式的headers逐项加入请求头
         */
        private void applyHeaders(HttpURLConnection uc, String headers) throws IOException {
            if (TextUtils.isEmpty(headers)) {
                return;
            }
            // Expects a flat JSON object, e.g. {"Accept":"text/plain"} adds one Accept header;
            // numeric values are read as their string form, and malformed text throws IOException,
            // which run reports as -1.
            JsonReader reader = new JsonReader(new StringReader(headers));
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    uc.addRequestProperty(reader.nextName(), reader.nextString());
                }
                reader.endObject();
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }

        @Override
        public void run() {
            // Both cases report -2 with an empty body: the request cannot be built from its
            // inputs, so nothing is sent.
            if (TextUtils.isEmpty(this.url) || TextUtils.isEmpty(this.method)) {
                notifyResult(this.requestId, -2, null);
                return;
            }
            HttpClient2.HttpMethod method = MethodParser.parseMethod(this.method);
            if (method == null) {
                notifyResult(this.requestId, -2, null);
                return;
            }
            try {
                HttpClient2.HttpResponse resp = execute(method);
                notifyResult(this.requestId, resp.code, resp.data);
            } catch (IOException e) {
                notifyResult(this.requestId, -1, null);
            }
        }
    }

    static abstract class MethodParser {

        private static final String[] METHOD_NAMES = new String[]{"GET", "POST", "PUT", "DELETE"};
        private static final HttpClient2.HttpMethod[] METHODS = new HttpClient2.HttpMethod[]{HttpClient2.HttpMethod.GET, HttpClient2.HttpMethod.POST, HttpClient2.HttpMethod.PUT, HttpClient2.HttpMethod.DELETE};

        /**
         * Matching ignores case, so "post" yields POST while "HEAD" gives null; method must not be
         * null, which run ensures before calling.
         */
        static HttpClient2.HttpMethod parseMethod(String method) {
            for (int i = 0, length = METHOD_NAMES.length; i < length; i++) {
                if (METHOD_NAMES[i].compareToIgnoreCase(method) == 0) {
                    return METHODS[i];
                }
            }
            return null;
        }
    }

}
