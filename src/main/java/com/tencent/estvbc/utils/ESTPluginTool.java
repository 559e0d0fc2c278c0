/*
 * Reads switches kept on the device from private shared preferences.
 */
package com.tencent.estvbc.utils;

import android.content.Context;

import com.tencent.estvbc.BcConstants;
import com.tencent.estvbc.shadow.common.LocalSwitchBean;

public class ESTPluginTool {
    private static final String SWITCH_PREFS = "estvbc_local_switch";

    /** The switches kept on the device; all closed when none are set. */
    public static LocalSwitchBean readLocalSwitch(Context context) {
        LocalSwitchBean bean = new LocalSwitchBean();
        // Each call reads the int stored under debug_toast afresh and builds a new bean, so a
        // later write shows up on the next call.
        bean.debugToast = context.getSharedPreferences(SWITCH_PREFS, Context.MODE_PRIVATE)
                .getInt("debug_toast", BcConstants.SWITCH_STATUS.CLOSE);
        return bean;
    }
}
