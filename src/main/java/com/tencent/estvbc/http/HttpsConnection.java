/*
 * Opens an HTTPS connection for BaseConnection's URL; the cast throws ClassCastException when the
 * URL's scheme is not https.
 */
package com.tencent.estvbc.http;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsConnection extends BaseConnection {
    public HttpsConnection(String url) {
        super(url);
    }

    @Override
    protected HttpURLConnection open(URL url) throws Exception {
        return (HttpsURLConnection) url.openConnection();
    }
}
