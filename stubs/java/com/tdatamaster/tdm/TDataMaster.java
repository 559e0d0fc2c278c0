package com.tdatamaster.tdm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TDM analytics SDK, which is outside this project. It sends nothing: it keeps
 * what it is given, so that a run can show it.
 */
public class TDataMaster {
    private static final TDataMaster INSTANCE = new TDataMaster();

    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean deviceInfoEnabled;
    public volatile boolean initialized;

    public static TDataMaster getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        initialized = true;
    }

    public void enableDeviceInfo(boolean enable) {
        deviceInfoEnabled = enable;
    }

    public void reportEvent(int srcId, String eventName, Map<String, String> eventInfo) {
        reports.add(srcId + " " + eventName + " " + eventInfo);
    }

    public void reportBinary(int srcId, String eventName, byte[] data, int length) {
        reports.add(srcId + " " + eventName + " " + new String(data, 0, length));
    }
}
