/*
 * Answers questions about the device from Build fields alone, with no context or permission
 * needed.
 */
package device;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device's chip.
 */
public class DeviceChecker {
    /** MediaTek chips name their hardware "mt" and a number, e.g. "mt6765". */
    public static boolean isMtk() {
        // Lower-casing first lets "MT6765" match too; the null check keeps a missing field from
        // throwing.
        return Build.HARDWARE != null && Build.HARDWARE.toLowerCase(Locale.ROOT).matches("mt\\d+.*");
    }

    public static String getDeviceId() {
        return Build.HARDWARE + "-" + Build.SERIAL;
    }
}
