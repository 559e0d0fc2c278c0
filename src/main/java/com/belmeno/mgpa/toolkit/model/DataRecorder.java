/*
 * Report switches: the debug-ID report follows the build type, and isSafeUniqueIdReportOpen always
 * returns true.
 */
package com.belmeno.mgpa.toolkit.model;

import com.belmeno.mgpa.BuildConfig;

/**
 * Which of the toolkit's reports are on.
 */
public class DataRecorder {
    /** The debug-ID report is for debug builds only. */
    public static boolean isDebugIdReportOpen() {
        return BuildConfig.DEBUG;
    }

    public static boolean isSafeUniqueIdReportOpen() {
        return true;
    }
}
