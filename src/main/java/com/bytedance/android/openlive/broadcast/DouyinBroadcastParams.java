/*
 * Settings holder the host fills in before setup. Every field is public and mutable except
 * versionCode, which is fixed at construction to BuildConfig.TT_VERSION_CODE and cannot be
 * overridden by callers.
 */
package com.bytedance.android.openlive.broadcast;

import com.bytedance.android.dy.sdk.api.DSApiVersion;

@DSApiVersion(312)
public class DouyinBroadcastParams {

    /** 开发者id */
    public String appId = null;

    /** 开发者名称 */
    public String appName = null;

    /** sdk版本 */
    public final int versionCode = BuildConfig.TT_VERSION_CODE;

    /** 是否开启Debug模式，方便测试 */
    public boolean isDebug = false;

    /** 切换后台时是否暂停 */
    public boolean pauseWhenAppBackground = true;

    /**
     * 是否自动下载Plugin
     * true: 需要通过SDK 自动下载
     * false: 需要通过外部调用下载
     */
    public boolean autoFetchPlugin = true;

    /** 外部下载Plugin后，设置到SDK中 */
    public String pluginPath = null;

    /** 是否禁用OAID，默认不禁用 */
    public boolean disableOAId = false;

    /** 是否禁用AndroidID，默认不禁用 */
    public boolean disableAndroidId = false;

}
