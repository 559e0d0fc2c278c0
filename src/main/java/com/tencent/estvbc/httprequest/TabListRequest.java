/*
 * Sends the player's openid to the tab-list path and reads the reply's data as a TabConfigBean.
 */
package com.tencent.estvbc.httprequest;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.estvbc.BcConstants;
import com.tencent.estvbc.httprequest.bean.BaseResp;
import com.tencent.estvbc.shadow.common.TabConfigBean;

/**
 * The panel's tab list.
 */
public class TabListRequest extends BaseRequest<TabConfigBean> {

    @Override
    protected String getPath() {
        return BcConstants.HTTP.PATH_GET_TAB_LIST;
    }

    @Override
    protected String getParams() {
        JsonObject body = new JsonObject();
        body.addProperty("openid", getOpenid());
        return body.toString();
    }

    public void request(BaseResult<TabConfigBean> result) {
        // The TypeToken subclass keeps the full generic type, so data becomes a TabConfigBean
        // rather than a plain map.
        doRequest(new TypeToken<BaseResp<TabConfigBean>>() {
        }.getType(), result);
    }
}
