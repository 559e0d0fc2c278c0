/*
 * Counts started activities to tell when the whole app leaves or comes back to the foreground. The
 * count goes up in onActivityStarted and down in onActivityStopped. Only the 0-to-1 and 1-to-0
 * steps notify the plugin, through Shadow.callMethod. init and unInit are synchronized and checked
 * against registered, so repeated calls register or unregister only once.
 */
package com.tencent.estvbc.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.estvbc.BcConstants;
import com.tencent.estvbc.host.Shadow;

/**
 * Tells the plugin when the game goes to the background or comes back, while a panel is open.
 */
public class ForegroundCheck implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = BcConstants.LOG_PREFIX + "ForegroundCheck";
    private static final ForegroundCheck INSTANCE = new ForegroundCheck();
    private int started;
    private boolean registered;

    public static ForegroundCheck getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (!registered) {
            registered = true;
            // Starting at 1 counts the activity that is already started when init runs. For
            // example, pressing home takes the count from 1 to 0 and reports background, and
            // returning takes it from 0 to 1 and reports foreground.
            started = 1;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public synchronized void unInit(Application application) {
        if (registered) {
            registered = false;
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    private void notifyPlugin(Activity activity, String method) {
        L.d(TAG, method);
        Shadow.callMethod(activity, BcConstants.GAMENOTIFY.GAMENOTIFY_CLASS, method, "", null);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            notifyPlugin(activity, BcConstants.GAMENOTIFY.GAMENOTIFY_TO_FOREGROUND);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 check keeps the count at 0 or above if more stops arrive than starts
        // were counted.
        if (started > 0 && --started == 0) {
            DouyinBCSManager.getInstance().handleBackGroundDialog();
            notifyPlugin(activity, BcConstants.GAMENOTIFY.GAMENOTIFY_TO_BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
