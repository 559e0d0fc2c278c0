/*
 * One switch, debugToast, holding OPEN or CLOSE; ESTPluginTool reads it and ESTUtil checks it.
 */
package com.tencent.estvbc.shadow.common;

/**
 * Switches kept on the device (SWITCH_STATUS values).
 */
public class LocalSwitchBean {
    public int debugToast;

    @Override
    public String toString() {
        return "LocalSwitchBean{debugToast=" + debugToast + "}";
    }
}
