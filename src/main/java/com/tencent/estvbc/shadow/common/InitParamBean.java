/*
 * Plain holder for the parameters a plugin is initialized with. Almost all are strings;
 * resourceMode and isLite are ints, and isLite starts at 0. toString renders every field.
 */
package com.tencent.estvbc.shadow.common;

/**
 *  插件初始化参数类
 */
public class InitParamBean {

    // 应用id
    public String appId;
    // 微信appId
    public String wxAppId;
    // 游戏版本
    public String gameVersion;
    // 渠道
    public String partition;
    //  区服
    public String areaId;
    // 是否是调试模式
    public String isDebug;
    // 平台
    public String accountType;
    // openId
    public String openId;
    // token
    public String token;
    // 用户昵称
    public String nickName;
    // 用户头像地址
    public String avatarUrl;
    // 用户等级
    public String userLevel;
    // 用户uid
    public String gameUid;
    // 手机型号
    public String model;
    // sdkAppId
    public String sdkAppId;
    // 密钥
    public String secretKey;
    // 游戏id
    public String gameid_v5;
    // 插件资源模式
    public int resourceMode;
    // 插件Apk路径
    public String pluginPath;
    // 虚拟皮肤路径
    public String skinPath;
    // 是否是精简版本
    public int isLite = 0;
    // 成年类型
    public String adultType;
    // 游戏sdk
    public String gameSdk;
    // kaiboOpenId
    public String kaiboOpenId;
    // 渲染方式
    public String rendering;

    /**
     * Every field is rendered, token and secretKey included, and each value is wrapped in single
     * quotes. A null string prints as 'null' and ints are quoted too, so resourceMode 2 appears as
     * resourceMode='2'.
     */
    @Override
    public String toString() {
        return "InitParamBean{" +
                "appId='" + appId + "'" +
                ", wxAppId='" + wxAppId + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", partition='" + partition + '\'' +
                ", areaId='" + areaId + '\'' +
                ", isDebug='" + isDebug + '\'' +
                ", accountType='" + accountType + '\'' +
                ", openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", userLevel='" + userLevel + '\'' +
                ", gameUid='" + gameUid + '\'' +
                ", model='" + model + '\'' +
                ", sdkAppId='" + sdkAppId + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", gameid_v5='" + gameid_v5 + '\'' +
                ", resourceMode='" + resourceMode + '\'' +
                ", pluginPath='" + pluginPath + '\'' +
                ", skinPath='" + skinPath + '\'' +
                ", isLite='" + isLite + '\'' +
                ", adultType='" + adultType + '\'' +
                ", gameSdk='" + gameSdk + '\'' +
                ", kaiboOpenId='" + kaiboOpenId + '\'' +
                ", rendering='" + rendering + '\'' +
                '}';
    }
}
