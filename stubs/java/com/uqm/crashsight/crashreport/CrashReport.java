package com.uqm.crashsight.crashreport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash-report SDK, which is outside this project. It sends nothing: it keeps each
 * exception that it is given, so that a run can show it arriving.
 */
public class CrashReport {
    public static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only stores the report text; the SDK's version sends it.
     */
    public static void postException(int category, String errorType, String errorMsg, String stack, Map<String, String> extraInfo) {
        posted.add(category + "|" + errorType + "|" + errorMsg + "|" + stack + "|" + extraInfo);
    }
}
