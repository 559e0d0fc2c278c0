/*
 * Reaches the current Application through reflection on the hidden
 * ActivityThread.currentApplication, so callers do not need to pass a Context.
 */
package com.belmeno.mgpa.toolkit.util;

import android.app.Application;
import android.content.Context;

public class AppUtil {
    /** The application context, found through the process's ActivityThread; null before it exists. */
    public static Context getAppContext() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getApplicationContext();
        } catch (Exception e) {
            return null;
        }
    }
}
