package com.syrotro.gcloud.msdk.pixui.core.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;

/**
 * The instrumentation that the lifecycle manager can put in an activity's place.
 */
public class MSDKInstrumentation extends Instrumentation {
    private final Activity activity;

    public MSDKInstrumentation(Activity activity) {
        this.activity = activity;
    }
}
