package com.tencent.estvbc.callback;

import com.bytedance.android.openlive.broadcast.api.model.Token;

public interface DouyinTokenCallback {
    void onFail();

    void onSuccess(Token token);
}
