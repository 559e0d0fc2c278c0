package com.tencent.estvbc.callback;

import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;

public interface DouyinAccountDataCallback {
    void onFail();

    void onSuccess(Token token, AccountInfoResp accountInfoResp);
}
