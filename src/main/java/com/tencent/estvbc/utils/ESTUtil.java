/*
 * Helpers that read the server's switches from the auth answer and show debug toasts.
 */
package com.tencent.estvbc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.estvbc.BcConstants;
import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.shadow.common.AuthBean;

public class ESTUtil {

    /** A server switch is on when its value is exactly "1". */
    public static boolean getSwitch(AuthBean authBean, String key) {
        // A null bean, a null map, a missing key or any other value, such as "true" or "01", all
        // give false.
        return authBean != null && authBean.config_key != null && "1".equals(authBean.config_key.get(key));
    }

    /** Shows a toast when the local debug-toast switch is on. */
    public static void debugToast(final Context context, final String msg) {
        // Any status other than OPEN, or no localSwitch at all, shows nothing.
        if (InitData.getInstance().localSwitch == null
                || InitData.getInstance().localSwitch.debugToast != BcConstants.SWITCH_STATUS.OPEN) {
            return;
        }
        // Posting to the main looper lets this be called from any thread, because a toast must be
        // shown on a looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
