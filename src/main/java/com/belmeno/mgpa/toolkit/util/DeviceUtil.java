/*
 * Returns the device manufacturer string, or an empty string instead of null.
 */
package com.belmeno.mgpa.toolkit.util;

import android.os.Build;

public class DeviceUtil {
    public static String getProductManufacture() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }
}
