/*
 * IOException with a fixed message, signalling a failed request without further detail.
 */
package app.network;

import java.io.IOException;

public class RequestFailedException extends IOException {
    public RequestFailedException() {
        super("request failed");
    }
}
