/*
 * Blocking HTTP helpers around HttpURLConnection. An instance holds the two timeouts and builds
 * configured connections. The static execute methods then stream an optional body and always
 * finish in readResponse, which returns the status and the whole body as bytes. Headers must be
 * set before executing, because writing the body or reading the status sends the request.
 */
package app.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.common.IoUtils;

/**
 * Plain HTTP over HttpURLConnection.
 */
public class HttpClient2 {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public enum ContentType {
        JSON("application/json");

        public final String value;

        ContentType(String value) {
            this.value = value;
        }
    }

    public static class HttpResponse {
        public final int code;
        public final byte[] data;

        public HttpResponse(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }
    }

    /**
     * In milliseconds, as HttpURLConnection takes them; zero means wait without limit.
     */
    private final int connectTimeout;
    private final int readTimeout;

    public HttpClient2(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static URL createUrl(String url) throws IOException {
        return new URL(url);
    }

    /** A null contentType sets no Content-Type header. */
    public HttpURLConnection createConnection(URL url, HttpMethod method, String contentType) throws IOException {
        HttpURLConnection uc = (HttpURLConnection) url.openConnection();
        uc.setConnectTimeout(connectTimeout);
        uc.setReadTimeout(readTimeout);
        uc.setRequestMethod(method.name());
        uc.setUseCaches(false);
        if (contentType != null) {
            uc.setRequestProperty("Content-Type", contentType);
        }
        return uc;
    }

    public static HttpResponse execute(HttpURLConnection uc) throws IOException {
        return readResponse(uc);
    }

    public static HttpResponse executeWithBody(HttpURLConnection uc, byte[] body) throws IOException {
        // A null body skips the output stream, so the request goes out with no body once
        // readResponse asks for the status.
        if (body != null) {
            uc.setDoOutput(true);
            // Sends Content-Length as body.length and streams without buffering; the single write
            // below supplies exactly that many bytes.
            uc.setFixedLengthStreamingMode(body.length);
            OutputStream os = uc.getOutputStream();
            try {
                os.write(body);
                os.flush();
            } finally {
                IoUtils.closeQuietly(os);
            }
        }
        return readResponse(uc);
    }

    /** The status and the body; for an error status the body is the error stream's. */
    public static HttpResponse readResponse(HttpURLConnection uc) throws IOException {
        int code = uc.getResponseCode();
        // getInputStream throws on statuses of 400 and above, so error bodies come from
        // getErrorStream, which may be null.
        InputStream is = code >= 400 ? uc.getErrorStream() : uc.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (is != null) {
            try {
                byte[] buffer = new byte[4096];
                int len;
                // Each read yields at most 4096 bytes and returns -1 at the end, e.g. a 10000-byte
                // body may arrive as 4096, 4096 and 1808.
                while ((len = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
            } finally {
                IoUtils.closeQuietly(is);
            }
        }
        // With no stream, data is an empty array, never null.
        return new HttpResponse(code, baos.toByteArray());
    }
}
