/*
 * Two outcomes of a request: a complete HttpResponse, or a failure with no details.
 */
package app.network;

public interface HttpCallback {
    void onSuccess(HttpClient2.HttpResponse response);

    void onFailure();
}
