/*
 * Holds a request's scheme, host, endpoint and network handler in final fields set once in the
 * constructor, and is extended by request types such as HttpRequestTask.DefaultHttpRequest.
 */
package accel.core;

import network.NetworkHandler;

public abstract class RequestBase {
    public final String scheme;
    public final String host;
    public final Endpoint endpoint;
    public final NetworkHandler handler;

    public RequestBase(String scheme, String host, Endpoint endpoint, NetworkHandler handler) {
        this.scheme = scheme;
        this.host = host;
        this.endpoint = endpoint;
        this.handler = handler;
    }
}
