/*
 * Builds the auth call: a JSON body made from the init params in InitData, sent to the auth path,
 * with the reply read as a BaseResp holding an AuthBean.
 */
package com.tencent.estvbc.httprequest;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.estvbc.BcConstants;
import com.tencent.estvbc.httprequest.bean.BaseResp;
import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.shadow.common.AuthBean;
import com.tencent.estvbc.shadow.common.InitParamBean;

/**
 * Signs the game's user in to the broadcast service; the answer carries the auth token and the
 * server's switches.
 */
public class AuthRequest extends BaseRequest<AuthBean> {

    @Override
    protected String getPath() {
        return BcConstants.HTTP.PATH_AUTH;
    }

    @Override
    protected String getParams() {
        // initParamBean must be set before request is called, or this line throws
        // NullPointerException.
        InitParamBean param = InitData.getInstance().initParamBean;
        JsonObject body = new JsonObject();
        body.addProperty("appid", param.appId);
        body.addProperty("gameid", param.gameid_v5);
        body.addProperty("game_version", param.gameVersion);
        body.addProperty("token", param.token);
        return body.toString();
    }

    public void request(BaseResult<AuthBean> result) {
        // The anonymous TypeToken keeps BaseResp<AuthBean> at run time, so the reply's data is
        // read as an AuthBean.
        doRequest(new TypeToken<BaseResp<AuthBean>>() {
        }.getType(), result);
    }
}
