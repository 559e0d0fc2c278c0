package com.tencent.box.trackLite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics SDK (outside this project). It sends nothing: it keeps each event.
 */
public class Track {
    private static final Track INSTANCE = new Track();
    public final List<String> events = new CopyOnWriteArrayList<String>();

    public static Track getInstance() {
        return INSTANCE;
    }

    public Map<String, String> buildAdditionParamsMap(String param1, String param2, String param3) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("param1", param1);
        params.put("param2", param2);
        params.put("param3", param3);
        return params;
    }

    public void event(String name, Map<String, String> params) {
        events.add(name + " " + params);
    }
}
