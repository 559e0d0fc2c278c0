/*
 * Describes one selectable network, with slot queries, an availability check, host resolution on
 * that network and its Android Network.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.Network;

public interface NetworkSelector {
    int getSlotCount(Context context);
    boolean isAvailable(Context context);
    String getName();
    int getSlot(int idx);
    boolean isSlotUsable(int idx);
    int getSlotState(int idx);

    // 使用指定网络解析域名
    String[] resolveHost(String domain);

    // 获取Android系统提供的选择指定网络的接口
    Network getNetwork();
}
