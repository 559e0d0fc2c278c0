/*
 * Opens a plain HTTP connection for the URL that BaseConnection holds, through the standard
 * URL.openConnection.
 */
package com.tencent.estvbc.http;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection extends BaseConnection {
    public HttpConnection(String url) {
        super(url);
    }

    @Override
    protected HttpURLConnection open(URL url) throws Exception {
        return (HttpURLConnection) url.openConnection();
    }
}
