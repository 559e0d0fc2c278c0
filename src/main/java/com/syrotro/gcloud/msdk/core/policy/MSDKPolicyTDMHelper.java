/*
 * Static helpers over the analytics singleton. getEventMap builds an event map from a step name
 * and the current time, reportEvent sends it under this class's fixed source id and event name,
 * and enableDeviceInfo toggles device-info collection.
 */
package com.syrotro.gcloud.msdk.core.policy;

import com.tdatamaster.tdm.TDataMaster;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the policy screen's events to the TDM analytics SDK.
 */
public class MSDKPolicyTDMHelper {
    private static final int TDM_SRC_ID = 2003;
    private static final String EVENT_NAME = "MSDKPolicy";

    public static void enableDeviceInfo(boolean enable) {
        TDataMaster.getInstance().enableDeviceInfo(enable);
    }

    public static Map<String, String> getEventMap(String step) {
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("step", step);
        // Milliseconds since the epoch, written as decimal text because the map holds strings.
        eventMap.put("time", String.valueOf(System.currentTimeMillis()));
        return eventMap;
    }

    public static void reportEvent(Map<String, String> eventMap) {
        TDataMaster.getInstance().reportEvent(TDM_SRC_ID, EVENT_NAME, eventMap);
    }
}
