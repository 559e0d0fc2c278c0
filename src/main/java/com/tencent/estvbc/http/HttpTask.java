/*
 * Runs one HTTP request, either synchronously or as a Runnable on a worker thread, and reports the
 * result on the main thread through an HttpCallback. run encodes the string parameter as UTF-8 and
 * passes it to the byte-array doRequestSync. That method builds a request carrying the stored
 * header map, picks a connection by URL scheme, and sends it through the logging executeRequest.
 * It then packs the body, status code and message into an HttpResponse. run treats only code 200
 * as success, and every callback is posted to the main looper.
 */
package com.tencent.estvbc.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.estvbc.utils.L;

import java.util.Map;

public class HttpTask implements Runnable {
    private static final String TAG = "bcsdk_HttpTask";
    private static final boolean DEBUG = true;

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread executes run.
     */
    private Handler mHandler;
    private String mUrl;
    private String mParam;
    /**
     * Applied to every request this task builds, including doRequestSync calls with a different
     * URL.
     */
    private Map<String,String> mHeader;
    private HttpCallback mCallback;

    public HttpTask(String url, String param, Map<String,String> header, HttpCallback callback) {
        this.mUrl = url;
        this.mParam = param;
        this.mHeader = header;
        this.mCallback = callback;
        // An explicit looper is passed, so the task can be constructed on a thread without its own
        // looper.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Hands the result to the request's own response handler. A 200 passes the body as is; any
     * other code with an empty body passes the status message, or "" when that is empty too.
     */
    private void executeRequest(HttpBasicRequest requestBase) {
        BaseConnection connection = getConnection(requestBase.getUrl());
        String responseBody = executeRequest(requestBase, connection);

        if (connection.getResponseCode() == 200) {
            requestBase.getResponseHandler().onResponse(connection.getResponseCode(), responseBody);
        } else if(TextUtils.isEmpty(responseBody)) {
            L.e(TAG, requestBase.getClass().getName());
            L.e(TAG, "responseBody is null");
            if(TextUtils.isEmpty(connection.getResponseMessage())) {
                requestBase.getResponseHandler().onResponse(connection.getResponseCode(), "");
            } else {
                requestBase.getResponseHandler().onResponse(connection.getResponseCode(), connection.getResponseMessage());
            }
        } else {
            requestBase.getResponseHandler().onResponse(connection.getResponseCode(), responseBody);
        }
    }

    private BaseConnection getConnection(String url) {
        BaseConnection connection;
        // Only the exact lowercase prefix "https:" selects HttpsConnection; any other URL goes to
        // HttpConnection.
        if(url.startsWith("https:")) {
            connection = new HttpsConnection(url);
        } else {
            connection = new HttpConnection(url);
        }
        return connection;
    }

    /**
     * With no callback set, the result is dropped silently; otherwise it is delivered later on the
     * main thread.
     */
    private void onFail(final int code, final String msg) {
        if(mCallback == null) {
            return ;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onFail(code, msg);
            }
        });
    }

    private void onSuccess(final String response) {
        if(mCallback == null) {
            return ;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSuccess(response);
            }
        });
    }

    /**
     * Sends no body, with JSON content type and this task's header map.
     */
    public HttpResponse doRequestSync(String url) {
        return doRequestSync(url, null, "application/json");
    }

    @Override
    public void run() {
        HttpResponse result;
        try {
            result = doRequestSync(mUrl, mParam);
            // Any non-200 code, for example 204, counts as failure and passes the status message
            // to onFail.
            if (result.code == 200) {
                onSuccess(result.response);
            } else {
                onFail(result.code, result.msg);
            }
        } catch (Throwable t) {
            onFail(-1, "inner error");
            if (DEBUG) {
                t.printStackTrace();
            }
        }
    }

    public HttpResponse doRequestSync(String url, String param) {
        byte[] data = null;

        try {
            // A null param throws here and is caught, leaving data null, so the request is sent
            // with no body.
            data = param.getBytes("UTF-8");
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        if (data == null) {
            return doRequestSync(url, null, "application/json");
        } else {
            return doRequestSync(url, data, "application/json");
        }
    }

    public HttpResponse doRequestSync(final String url, byte[] postData, String contentType) {

        // A null or empty content type falls back to JSON.
        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/json";
        }

        BaseConnection mConnection = getConnection(url);

        final String finalContentType = contentType;
        // This path takes the body straight from executeRequest, so it supplies no response
        // handler.
        HttpBasicRequest mRequest = new HttpBasicRequest() {

            @Override
            public Map<String, String> getHeader() {
                return mHeader;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getContentType() {
                return finalContentType;
            }

            @Override
            public HttpResponseHandler getResponseHandler() {
                return null;
            }
        };
        // When there is no post data, the request's data field keeps its default.
        if (postData != null) {
            mRequest.data = postData;
        }

        String response = executeRequest(mRequest, mConnection);

        HttpResponse httpResponse = new HttpResponse();
        httpResponse.response = response;
        // The code and message are read after doRequest has run, because they come from that
        // exchange.
        httpResponse.code = mConnection.getResponseCode();
        httpResponse.msg = mConnection.getResponseMessage();

        // A non-200 response is only logged, then returned so the caller can check it.
        if(httpResponse.code != 200) {
            L.e(TAG, "Code:" + mConnection.getResponseCode() + ";Messag:" + mConnection.getResponseMessage());
        }

        return httpResponse;
    }

    /**
     * Logs the URL, headers and body, stamps the request time, then blocks in connection.doRequest
     * and returns whatever string it yields.
     */
    private String executeRequest(HttpBasicRequest request, BaseConnection connection) {
        String url = request.getUrl();

        L.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        L.w(TAG, request.getClass().toString());
        L.w(TAG, url);

        if (request.getHeader() != null) {
            for (Map.Entry<String, String> entry : request.getHeader().entrySet()) {
                L.w(TAG, entry.getKey() + " = " + entry.getValue());
            }
        }

        if (request.data != null) {
            L.w(TAG, new String(request.data));
        }

        L.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        // The time is in whole seconds, for example 1234567 ms becomes 1234.
        request.setRequestTime(System.currentTimeMillis() / 1000);

        String result = connection.doRequest(request);

        L.w(TAG, request.getClass().toString());
        L.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        L.w(TAG, result);
        L.w(TAG, String.valueOf(connection.getResponseCode()));
        L.w(TAG, connection.getResponseMessage());
        L.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

        return result;
    }
}
