/*
 * Builds and sends signed HTTP requests. Subclasses supply the path and body. doRequest joins
 * HTTP_HOST and the path, then appends a query string of shared client parameters and puts the
 * signature and auth token into headers before handing everything to HttpClient. The JSON reply is
 * parsed into BaseResp<T> using the caller's Type and routed to BaseResult as data or as an error
 * code. All query values come from the InitData singleton, so its initParamBean must be set before
 * any request is built.
 */
package com.tencent.estvbc.httprequest;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.estvbc.http.HttpCallback;
import com.tencent.estvbc.http.HttpClient;
import com.tencent.estvbc.httprequest.bean.BaseResp;
import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.shadow.common.InitParamBean;
import com.tencent.estvbc.utils.GsonUtils;
import com.tencent.tga.md5.TGASHA256EncryptUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> {

    /**
     * Prefix for every request URL; while it is empty the URL is just the path plus the query
     * string.
     */
    public static String HTTP_HOST = "";

    /**
     * Shared by every subclass and instance; addCommParams post-increments it, so the first
     * request sends seq=1 and the next sends seq=2.
     */
    public static int REQUEST_SEQ = 1;

    /**
     * Filled only by addCommParams, so getHeader returns an empty map until a request has been
     * built; entries stay in place across later calls on the same instance.
     */
    private final Map<String, String> mHeaders = new HashMap<>();

    protected abstract String getPath();
    protected abstract String getParams();

    /**
     * Supplies client_ver: the plugin version as text when it is non-zero (for example 7 gives
     * "7"), otherwise the fixed fallback string.
     */
    private String getClient(){
        if(InitData.getInstance().pluginVersion == 0){
            return "10191081003";
        }else {
            return String.valueOf(InitData.getInstance().pluginVersion);
        }
    }
    /**
     * Expects realUri without a query of its own, since it appends "?" and then key=value pairs
     * joined by "&" in a fixed order, with no trailing "&". Only model is URI-encoded; the other
     * values are appended raw.
     */
    protected String addCommParams(String realUri){
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("?");
        InitParamBean initParamBean = InitData.getInstance().initParamBean;
        contentBuilder.append("sdk_appid=").append(initParamBean.sdkAppId).append("&");
        contentBuilder.append("client_type=").append(1).append("&");
        contentBuilder.append("app_type=").append(4).append("&");
        contentBuilder.append("client_ver=").append(getClient()).append("&");
        contentBuilder.append("seq=").append(REQUEST_SEQ++).append("&");
        contentBuilder.append("userid=").append(initParamBean.gameUid).append("&");
        // Prefers kaiboOpenId and falls back to openId when it is null or empty, the same rule
        // getOpenid applies.
        contentBuilder.append("openid=").append(TextUtils.isEmpty(initParamBean.kaiboOpenId) ?initParamBean.openId:initParamBean.kaiboOpenId).append("&");
        contentBuilder.append("model=").append(Uri.encode(initParamBean.model)).append("&");
        contentBuilder.append("os_ver=").append(Build.VERSION.SDK_INT).append("&");
        contentBuilder.append("area=").append(initParamBean.areaId).append("&");
        contentBuilder.append("partition=").append(initParamBean.partition).append("&");
        contentBuilder.append("platid=").append("1").append("&");
        contentBuilder.append("account_type=").append(initParamBean.accountType);
        // The auth header is set only when authInfo exists; otherwise no new auth header is added
        // for this call.
        if(InitData.getInstance().authInfo != null){
            mHeaders.put("X-ESTV-AuthToken", InitData.getInstance().authInfo.auth_token);
        }
        // Signed after the whole query string is built, because the token covers path, query
        // (including the leading "?" and the fresh seq) and body; changing any of them after this
        // point would break the signature.
        String xToken = TGASHA256EncryptUtil.getToken(getPath(), contentBuilder.toString(), getParams(), initParamBean.secretKey);
        mHeaders.put("X-ESTV-Token", xToken);
        realUri += contentBuilder.toString();
        return realUri;
    }

    // [测试专用] 抖音 token 签名参数
    protected String addDouyinTokenTestParam(String realUri, String douyinToken) {
        String sdkAppId = "YOUR_APP_ID";
        String douyinAppId = "YOUR_DOUYIN_APP_ID";
        // Builds a shorter query holding only the app ids and the douyin token, with the token
        // appended unencoded; it neither advances REQUEST_SEQ nor touches headers.
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("?");

        InitParamBean initParamBean = InitData.getInstance().initParamBean;
        contentBuilder.append("sdk_appid=").append(initParamBean.sdkAppId).append("&");
        contentBuilder.append("appid=").append(sdkAppId).append("&");
        contentBuilder.append("douyin_appid=").append(douyinAppId).append("&");
        contentBuilder.append("douyin_token=").append(douyinToken);

        String xToken = TGASHA256EncryptUtil.getToken(getPath(), contentBuilder.toString(), getParams(), "YOUR_SECRET_KEY");
        // The signature is computed before it is appended, so it covers everything except the sign
        // parameter itself, and it travels in the query rather than in a header.
        contentBuilder.append("&").append("sign=").append(xToken);

        realUri += contentBuilder.toString();
        return realUri;
    }

    public void doRequest(final Type type, final BaseResult<T> result){
        String url = HTTP_HOST + getPath();
        // Must run before getHeader is read below, since it is what fills the headers. getParams
        // is called once here for signing and again for sending, so it must return the same string
        // both times.
        url =  addCommParams(url);
        HttpClient.getInstance().doRequest(url, getParams(), getHeader(), new HttpCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // A parse failure, including a null BaseResp from empty content, lands in the
                    // catch and is reported as -1 with a fixed message.
                    BaseResp<T> baseResp = GsonUtils.fromJson(content, type);
                    if(baseResp.isSuccessful()){
                        result.onResult(baseResp.data);
                    }else {
                        // Server-side failure: the response's own result code is forwarded with an
                        // empty message.
                        result.onError(baseResp.result, "");
                    }
                }catch (Exception e){
                    result.onError(-1, "响应解析出错");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Transport errors pass through with HttpClient's code and message unchanged.
                result.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Returns the instance's own map rather than a copy, so changes made through it affect what is
     * sent.
     */
    public Map<String, String> getHeader() {
        return mHeaders;
    }

    protected String getOpenid() {
        InitParamBean initParamBean = InitData.getInstance().initParamBean;
        return TextUtils.isEmpty(initParamBean.kaiboOpenId) ?initParamBean.openId:initParamBean.kaiboOpenId;
    }
}
