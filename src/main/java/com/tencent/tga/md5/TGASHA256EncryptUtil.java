package com.tencent.tga.md5;

import android.util.Log;

public class TGASHA256EncryptUtil {

    private static final String TAG = "TGASHA256EncryptUtil";

    public static String getToken(String appkey, String sceneid, String openid, String timestamp) {
        // Fields are joined in this order with no separator, so reordering them changes the token.
        String SignStr = appkey + sceneid + openid + timestamp;
        // The signing input and the resulting token are not written to the log
        Log.d(TAG,"getToken ori");
        String result = SHA256Util.getSHA256(SignStr);
        Log.d(TAG,"getToken result");
        return result;
    }

}
