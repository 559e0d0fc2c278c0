/*
 * Small null-tolerant helpers. closeQuietly closes a stream and swallows its IOException, and
 * isEqual compares two references when either may be null.
 */
package app.common;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // closing is best effort
            }
        }
    }

    /** Null-safe equality. */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
