/*
 * Reads and writes boolean flags in the private dfm_preferences store, and switches an activity's
 * window into sticky immersive mode. Each call opens the store through the given context and the
 * class keeps no state, so any instance gives the same results.
 */
package com.tencent.tmgp.dfm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * The app's stored settings, and its full-screen mode.
 */
public class PreferencesUtilsLibrary {
    private static final String PREFERENCES_NAME = "dfm_preferences";

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        // commit() blocks until the value is written.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /** Hides the status and navigation bars; they show again for a while after a swipe. */
    public void SetFullScreen(Activity activity) {
        // The LAYOUT_ flags lay content out as if the bars were gone, so the content does not jump
        // when the bars reappear after a swipe.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
