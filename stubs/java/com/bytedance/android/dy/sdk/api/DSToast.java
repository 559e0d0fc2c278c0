package com.bytedance.android.dy.sdk.api;

import android.widget.Toast;

/**
 * Stand-in for the live-broadcast runtime's toast (outside this project): shows the text on the
 * main thread.
 */
public class DSToast {
    public static void show(final String text, final int duration) {
        DSTools.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (DSTools.getContext() != null) {
                    Toast.makeText(DSTools.getContext(), text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
