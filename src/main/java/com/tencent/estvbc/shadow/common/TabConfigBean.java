/*
 * Each tab has an id and a display name; tabs starts empty, so toString reports 0 when an answer
 * lists none.
 */
package com.tencent.estvbc.shadow.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel's tabs, from the tab-list answer.
 */
public class TabConfigBean {
    public List<Tab> tabs = new ArrayList<Tab>();

    public static class Tab {
        public String id;
        public String name;
    }

    @Override
    public String toString() {
        return "TabConfigBean{tabs=" + tabs.size() + "}";
    }
}
