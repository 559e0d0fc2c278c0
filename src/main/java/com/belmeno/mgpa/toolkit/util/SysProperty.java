/*
 * Reads an Android system property by reflection on the hidden SystemProperties.get, and falls
 * back to defaultValue whenever the class or method cannot be reached.
 */
package com.belmeno.mgpa.toolkit.util;

public class SysProperty {
    /** A system property, or defaultValue when it is unset or cannot be read. */
    public static String getProp(String key, String defaultValue) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
