/*
 * Base for HTTP calls that run on an Executor the caller passes in: execute posts a RetryRunnable,
 * which builds the URL, sends the request with optional bearer and identity headers, retries on a
 * missing response or a 500, and hands the final Result to onResult. Subclasses supply the retry
 * count and path and may override the scheme, the authorization choice and the result handling.
 * Settings, params, method and body are fixed at construction and reused on every attempt.
 */
package accel.core;

import android.os.SystemClock;
import android.text.TextUtils;
import app.network.HttpClient2;
import network.NetworkHandler;
import util.IoUtils;
import util.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;

public abstract class HttpRequestTask {
    protected final DefaultHttpRequest settings;
    protected final Params params;
    private final HttpClient2.HttpMethod httpMethod;
    private final byte[] body;

    protected HttpRequestTask(DefaultHttpRequest settings, Params params, HttpClient2.HttpMethod httpMethod, byte[] body) {
        this.settings = settings;
        this.params = params;
        this.httpMethod = httpMethod;
        this.body = body;
    }

    protected abstract int getRetryCount();

    protected abstract String getPath();

    /**
     * Host and port come from settings.endpoint, not from the host and scheme fields of
     * RequestBase, and the scheme comes from getScheme.
     */
    private URL buildUrl() throws MalformedURLException {
        return new URL(getScheme(), settings.endpoint.host, settings.endpoint.port, getPath());
    }

    /**
     * Makes one attempt and swallows any IOException or RuntimeException, so a failure shows up as
     * a Result with a null response, and possibly a null connection, instead of an exception.
     */
    private Result sendRequest(URL url) {
        HttpClient2.HttpResponse response = null;
        HttpURLConnection conn = null;
        try {
            HttpClient2 client2 = new HttpClient2(15000, 15000);
            conn = client2.openConnection(url, httpMethod, HttpClient2.ContentType.JSON.mimeType);
            // The bearer header is sent only when the subclass allows it and a token is present,
            // so a null or empty token sends the request without Authorization.
            if (shouldAuthorize() && !TextUtils.isEmpty(params.bearerToken)) {
                conn.addRequestProperty("Authorization", "Bearer " + params.bearerToken);
                Logger2.debug("DemoNet", String.format("Try HTTP request (%s) with Authorization header", httpMethod));
            }
            // Empty or null identity values are skipped, so the header is left out rather than
            // sent blank.
            setHeader(conn, "userId", params.userId);
            setHeader(conn, "accessToken", params.accessToken);
            // GET and DELETE go out with no body, and every other method sends the body array
            // given at construction.
            switch (httpMethod) {
                case GET:
                case DELETE:
                    response = HttpClient2.requestWithoutBody(conn);
                    break;
                default:
                    response = HttpClient2.requestWithBody(conn, body);
                    break;
            }
        } catch (IOException | RuntimeException e) {
        }
        return new Result(conn, response);
    }

    protected String getScheme() {
        return settings.endpoint.protocol;
    }

    /**
     * Subclasses return false to keep the bearer token off the request.
     */
    protected boolean shouldAuthorize() {
        return true;
    }

    private static void setHeader(URLConnection conn, String key, String value) {
        if (!TextUtils.isEmpty(value))
            conn.setRequestProperty(key, value);
    }

    /**
     * Runs on the executor thread after retrying ends; the result is null if the URL could not be
     * built, and its response may be null if every attempt failed.
     */
    protected void onResult(Result result) {
    }

    public void execute(Executor executor) {
        executor.execute(new RetryRunnable());
    }

    public static class DefaultHttpRequest extends RequestBase {
        public DefaultHttpRequest(String scheme, String host, Endpoint endpoint, NetworkHandler handler) {
            // A null endpoint falls back to the registry's HR service endpoint before it reaches
            // RequestBase.
            super(scheme, host, fallbackRole(endpoint), handler);
        }

        private static Endpoint fallbackRole(Endpoint role) {
            if (role == null)
                role = EndpointRegistry.getEndpoint(EndpointRegistry.ServiceType.HR);
            return role;
        }
    }

    /**
     * Caller identity sent as request headers; the two-argument constructor leaves accessToken
     * null, so no accessToken header is sent.
     */
    public static class Params {
        public final String userId;
        public final String bearerToken;
        public final String accessToken;

        public Params(String userId, String bearerToken) {
            this(userId, bearerToken, null);
        }

        public Params(String userId, String bearerToken, String accessToken) {
            this.userId = userId;
            this.bearerToken = bearerToken;
            this.accessToken = accessToken;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj == this)
                return true;
            if (!(obj instanceof Params))
                return false;
            Params item = (Params) obj;
            return IoUtils.isEqual(userId, item.userId) &&
                    IoUtils.isEqual(bearerToken, item.bearerToken) &&
                    IoUtils.isEqual(accessToken, item.accessToken);
        }
    }

    /**
     * Either field may be null after a failed attempt, and toString prints only the response.
     */
    public static class Result {
        public final HttpURLConnection connection;
        public final HttpClient2.HttpResponse response;

        public Result(HttpURLConnection connection, HttpClient2.HttpResponse response) {
            this.connection = connection;
            this.response = response;
        }

        @Override
        public String toString() {
            return "Result{" + "response=" + response + '}';
        }
    }

    private class RetryRunnable implements Runnable {
        private Result fetchWithRetry() {
            URL url;
            try {
                url = buildUrl();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            int i = getRetryCount();
            int snooze = 10000;
            Result result;
            // Retry while there is no response or the server answers 500, doubling the delay each time
            while (true) {
                // The attempt comes before the count check, so a retry count of zero or less still
                // sends exactly one request and returns whatever it produced.
                result = sendRequest(url);
                if (i <= 0)
                    break;
                HttpClient2.HttpResponse response = result.response;
                if (response != null && response.code != 500)
                    break;
                // The delay doubles from 10 s: with a count of 2 and repeated 500s the steps are
                // try, wait 10 s, try, wait 20 s, try, then return the last 500. Any other status,
                // 4xx included, ends the loop at once.
                SystemClock.sleep(snooze);
                i--;
                snooze *= 2;
            }
            return result;
        }

        @Override
        public void run() {
            Result result = fetchWithRetry();
            onResult(result);
        }
    }
}
