/*
 * Info and error logging under one fixed tag for the policy classes.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.util.Log;

public class MSDKPolicyLog {
    private static final String TAG = "MSDKPolicy";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
