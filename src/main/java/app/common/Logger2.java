/*
 * Thin static wrappers over android.util.Log for a tag the caller supplies: a DEBUG-level check
 * and error logging.
 */
package app.common;

import android.util.Log;

public class Logger2 {
    public static boolean isLoggable(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
