package com.syrotro.gcloud.msdk.pixui.core.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;

/**
 * The instrumentation that the lifecycle manager can put in an activity's place.
 */
public class MSDKInstrumentation extends Instrumentation {
    public MSDKInstrumentation(Activity activity) {
    }
}
