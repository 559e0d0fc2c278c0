/*
 * Checks that a string is a bare host with no port or path, by parsing it as the authority part of
 * a URI.
 */
package network;

import java.net.URI;

public class UrlParser {
    /** The host as a URI, or null when it is not a valid host name or address. */
    public static URI parse(String host) {
        if (host == null || host.isEmpty()) {
            return null;
        }
        try {
            URI uri = new URI("//" + host);
            // For example, "game.example" passes, while "a.b:80" has a port and "a.b/x" has a
            // path, so both give null.
            return uri.getHost() != null && uri.getPort() == -1 && uri.getPath().isEmpty() ? uri : null;
        } catch (Exception e) {
            return null;
        }
    }
}
