/*
 * One process-wide PluginDataHolder carries the plugin's shared state in public mutable fields
 * that any code can read and assign, such as appConfig and initParam, which are read when the
 * Douyin SDK is set up. The instance is created lazily on the first getInstance() call, and the
 * fields themselves have no synchronization.
 */
package com.tencent.estvbc.shadow.common;

import android.view.View;

public class PluginDataHolder {
    public InitParamBean initParam;
    public LocalSwitchBean localSwitch;
    public AuthBean authBean;
    public CommonInfo commonInfo;
    public TabConfigBean tabConfigBean;
    public IPluginViewBridge pluginViewBridge;
    public View hostDecorView;
    public String productId;
    public String appConfig;
    public int broadcastingState;
    public boolean shouldSpBroadcasting;
    public String broadcastingEncoder;
    public String broadcastingProductId;
    public String recordParam;
    public String kaiboOpenID;

    private PluginDataHolder() {
    }

    /**
     * The JVM initializes Holder once, on its first use in getInstance(), which makes the creation
     * thread-safe without locks.
     */
    private static final class Holder {
        private static final PluginDataHolder INSTANCE = new PluginDataHolder();
    }

    public static PluginDataHolder getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Prints only part of the state: commonInfo, pluginViewBridge, hostDecorView,
     * broadcastingState, broadcastingProductId, recordParam and both callers are left out.
     */
    @Override
    public String toString() {
        return "PluginDataHolder{" +
                "initParam=" + initParam +
                ", localSwitch=" + localSwitch +
                ", authBean=" + authBean +
                ", tabConfigBean=" + tabConfigBean +
                ", productId=" + productId +
                ", appConfig='" + appConfig + '\'' +
                ", shouldSpBroadcasting='" + shouldSpBroadcasting + '\'' +
                ", broadcastingEncoder='" + broadcastingEncoder + '\'' +
                ", kaiboOpenid='" + kaiboOpenID + '\'' +
                '}';
    }

    public IGameCaller gameCaller;
    public IHostCaller hostCaller;
}
