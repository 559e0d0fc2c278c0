/*
 * Holds the game-side init parameters and the engine-specific game caller in a lazily created
 * singleton. init parses the JSON init string into an InitParamBean and publishes that same object
 * to InitData and PluginDataHolder. It then chooses an IGameCaller by the clientType argument.
 * init must run before anything reads initParam, gameCaller or InitData's initParamBean, such as
 * BaseRequest's query building.
 */
package com.tencent.estvbc.manager;

import com.tencent.estvbc.manager.gamecaller.CocosCreatorGameCaller;
import com.tencent.estvbc.manager.gamecaller.CocosGameCaller;
import com.tencent.estvbc.manager.gamecaller.UE4GameCaller;
import com.tencent.estvbc.manager.gamecaller.UnityGameCaller;
import com.tencent.estvbc.shadow.common.IGameCaller;
import com.tencent.estvbc.shadow.common.InitParamBean;
import com.tencent.estvbc.shadow.common.PluginDataHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  游戏侧传来的参数及Caller
 */
public class ESTGameData {
    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches Holder, without
     * explicit locking.
     */
    private static class Holder {
        private final static ESTGameData INSTANCE = new ESTGameData();
    }
    public static ESTGameData getInstance(){
        return Holder.INSTANCE;
    }

    private ESTGameData(){

    }

    public InitParamBean initParam;
    public IGameCaller gameCaller;

    /**
     * optString returns "" for missing keys, so absent fields become empty strings rather than
     * null. If the JSON is malformed, the exception is thrown before initParam is replaced, so
     * earlier values stay published.
     */
    private void initConstructorParams(String initData) {

        try {
            JSONObject jsonObject = new JSONObject(initData);
            initParam = new InitParamBean();
            initParam.appId = jsonObject.optString("appId");
            initParam.wxAppId = jsonObject.optString("wxAppId");
            initParam.gameVersion = jsonObject.optString("gameVersion");
            initParam.partition = jsonObject.optString("partition");
            initParam.areaId = jsonObject.optString("areaId");
            initParam.isDebug = jsonObject.optString("isDebug");
            initParam.accountType = jsonObject.optString("accountType");
            initParam.openId = jsonObject.optString("openId");
            initParam.token = jsonObject.optString("token");
            initParam.nickName = jsonObject.optString("nickName");
            initParam.avatarUrl = jsonObject.optString("avatarUrl");
            initParam.userLevel = jsonObject.optString("userLevel");
            initParam.gameUid = jsonObject.optString("gameUid");
            initParam.model = jsonObject.optString("model");
            initParam.sdkAppId = jsonObject.optString("sdkAppId");
            initParam.secretKey = jsonObject.optString("secretKey");
            initParam.gameid_v5 = jsonObject.optString("gameid_v5");
            initParam.adultType = jsonObject.optString("adultType");

            initParam.gameSdk = jsonObject.optString("gameSdk");
            initParam.rendering = jsonObject.optString("rendering");
            // The whole SDK shares these params: the init flow and the plugin read the same object.
            InitData.getInstance().initParamBean = initParam;
            PluginDataHolder.getInstance().initParam = initParam;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses initData a second time after initConstructorParams; malformed input makes this parse
     * throw, so gameCaller keeps its previous value. A clientType other than 1, 2, 4 or 5 also
     * leaves gameCaller unchanged.
     */
    public void init(String initData, int clientType) {
        try {
            initConstructorParams(initData);
            JSONObject jsonObject = new JSONObject(initData);
            if(clientType == 1) {
                String gameCallObjName = jsonObject.optString("gameCallObjName");
                // The Unity caller is bound to the object named in the JSON and to the fixed
                // method name "callbackMethod".
                gameCaller = new UnityGameCaller(gameCallObjName, "callbackMethod");
            }else if(clientType == 2){
                // The version comes from the JSON key "clientType", which is separate from the
                // method argument; optInt yields 0 when the key is absent.
                int mVersion = jsonObject.optInt("clientType");
                gameCaller = new UE4GameCaller(mVersion);
            }else if(clientType == 4){
                int mVersion = jsonObject.optInt("clientType");
                gameCaller = new CocosGameCaller(mVersion);
            }else if(clientType == 5){
                int mVersion = jsonObject.optInt("clientType");
                gameCaller = new CocosCreatorGameCaller(mVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
