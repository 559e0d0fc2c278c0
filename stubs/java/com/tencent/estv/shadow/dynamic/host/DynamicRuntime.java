package com.tencent.estv.shadow.dynamic.host;

import android.content.Context;

/**
 * Stand-in for the plugin framework's runtime (outside this project). Recovery has nothing to
 * restore here: the stand-in runtime keeps no state between processes.
 */
public class DynamicRuntime {
    public static boolean recoveryRuntime(Context context) {
        return false;
    }
}
