package com.syrotro.gcloud.msdk.popup.utils;

import android.util.Log;

public class MSDKPopupLog {
    private static final String TAG = "MSDKPopup";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
