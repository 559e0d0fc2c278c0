/*
 * Bridges an embedded toolbar web view and the game. processJsMessage reads a method name from the
 * page's JSON and dispatches on it. The handled methods cover closing the view, sharing or sending
 * through WebViewIPCActivity, forwarding to the game, navigation, network type, full screen,
 * position and background color. Replies go back through sendToJs, which loads a "javascript:" URL
 * into the same ToolBarWebView, calling a validated function name with one escaped, single-quoted
 * string argument. onResume and onStop tell the page when the app enters the foreground or
 * background.
 */
package com.syrotro.gcloud.msdk.pixui.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.pixui.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pixui.core.tools.IT;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pixui.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pixui.webview.ShareManager;
import com.syrotro.gcloud.msdk.pixui.webview.WebViewIPCActivity;
import com.syrotro.gcloud.msdk.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedJsProcessor {

    /**
     * Both keys can carry the method name. ITOPMethod is read first, and MsdkMethod is used only
     * when the first is empty.
     */
    private static final String TAG_JS_METHOD_MSDK = "MsdkMethod";
    private static final String TAG_JS_METHOD = "ITOPMethod";
    private static final String JS_PARAMKEY = "ParamKey";
    private static final String JS_CALLBACK = "Callback";
    private static final String JS_FUNCNAME = "msdkCall";
    private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";
    private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";
    private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";
    private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";
    private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";
    private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";
    private static final String JS_METHOD_WEBVIEW_SCREEN = "setFullScreen";
    private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";
    private static final String JS_METHOD_WEBVIEW_SETPOSITION = "setPosition";
    private static final String JS_METHOD_WEBVIEW_SETBGCOLOR = "setBgColor";
    private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";
    private static final String JS_METHOD_WEBVIEW_MSDK_NAME_AUTH = "OnWebRealNameAuthNotify";//实名
    private static final String JS_METHOD_WEBVIEW_MSDK_BROWSER = "OpenUrlInMSDKBrowser";//MSDKBrowser

    /**
     * Message type codes passed to WebViewIPCActivity as "ipc_webview_msg_type". In this class
     * only SHARE and SEND are sent.
     */
    protected static final int MSG_JS_OPT_WEBVIEW_CLOSE = 100;
    protected static final int MSG_JS_OPT_WEBVIEW_NATIVE = 101;
    protected static final int MSG_JS_OPT_WEBVIEW_SHARE = 102;
    protected static final int MSG_JS_OPT_WEBVIEW_SEND = 103;
    protected static final int MSG_JS_OPT_WEBVIEW_FULLSCREEN = 104;
    protected static final int MSG_JS_OPT_WEBVIEW_BROWSER = 105;
    protected static final int MSG_JS_OPT_WEBVIEW_REAL_NAME_NOTIFY = 106;
    protected static final int MSG_JS_OPT_WEBVIEW_SCREEN_ORIENTATION = 107;
    protected static final int MSG_JS_OPT_WEBVIEW_GOBACK = 108;
    protected static final int MSG_JS_OPT_WEBVIEW_GOFORWARD = 109;
    protected static final int MSG_JS_OPT_WEBVIEW_GETNETWORKTYPE = 110;
    protected static final int MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS = 111;


    private 	ToolBarWebView		mToolBarWebView;
    /**
     * 3 * 1024 * 1024 = 3145728. It is compared with String.length(), so the limit counts UTF-16
     * characters, not bytes.
     */
    private static final int MAX_JS_MSG_SIZE = 3 * 1024 * 1024;

    EmbedJsProcessor(ToolBarWebView webview){
        mToolBarWebView  = webview;

    }

    /**
     * Replies with the network type as a decimal string, such as "1", by calling the page's
     * Callback function. ParamKey is not used.
     */
    private void GetNetworkType(String ParamKey, String Callback){
        int networkType = EmbedWebViewNetwork.getNetworkType(MSDKPlatform.getActivity());
        String ret = "" + networkType;
        sendToJs(Callback, ret);
    }

    /**
     * The reply is issued before the manager closes the view, while the web view can still load
     * it.
     */
    private void closeWebview(String ParamKey, String Callback){
        MSDKLog.d("","Close embed WebView from js");
        sendToJs(Callback, "");
        EmbedWebViewManager.getInstance().close();
    }

    /**
     * Clears the msdk_webview directory, writes the base64-decoded image to a new "thumb<millis>"
     * file, and returns its absolute path. It returns "" for empty input, a failed directory
     * delete, or any write or decode error.
     */
    private String getJsImgDataPath(String data){
        String sdPath = "";

        if(TextUtils.isEmpty(data)){
            MSDKLog.e("", "data is empty");
            return  sdPath;
        }

        MSDKLog.d("","imgData length is " + data.length());
        FileUtils fileUtils = new FileUtils();
        File file = new File(fileUtils.filePathForMSDK(false),"msdk_webview");
        MSDKLog.e("", "file:" + file.getAbsolutePath());

        // Deleting the whole directory first leaves at most one thumbnail on disk at a time. If
        // the delete fails, no file is written.
        if(file.exists() && file.isDirectory()){
            if(!fileUtils.deleteDir(file)){
                MSDKLog.e("", "create sdcard file error");
                return "";
            }
        }

        file.mkdirs();

        String fileName;
        // The extension is .png only when the data mentions "image/png". Both "image/jpeg" and any
        // other content get .jpg.
        if(data.indexOf("image/png") != -1){
            fileName = "thumb" + System.currentTimeMillis() + ".png";
        }else if(data.indexOf("image/jpeg") != -1){
            fileName = "thumb" + System.currentTimeMillis() + ".jpg";
        }else{
            fileName = "thumb" + System.currentTimeMillis() + ".jpg";
        }

        file = new File(file, fileName);
        MSDKLog.d("", "file name:"+ file.getAbsolutePath());

        if(file.exists()){
            file.delete();
        }

        FileOutputStream fos = null;
        try{
            file.createNewFile();
            fos = new FileOutputStream(file);
            // Strips a data-URL header before decoding. For "data:image/png;base64,iVBOR...",
            // decoding starts 7 characters after the index of "base64,", at "iVBOR". Without that
            // marker the whole string is decoded.
            int sepIndex1 = data.indexOf("base64,");
            if(sepIndex1 != -1){

                fos.write(Base64.decode(data.substring(sepIndex1 + 7),Base64.DEFAULT));
            }else{
                fos.write(Base64.decode(data,Base64.DEFAULT));
            }
            sdPath = file.getAbsolutePath();
        }catch(Exception e){
            MSDKLog.e("", e.getMessage());
            sdPath = "";
        }finally{
            try{
                if(fos != null)
                    fos.close();
            }catch(Exception e){
                MSDKLog.e("", e.getMessage());
            }
        }
        return sdPath;
    }

    /**
     * On the main UI path, it shows a result toast on the activity's UI thread, or only logs if
     * there is no activity. Otherwise it stamps methodNameID and passes the result's string form
     * to the embedded web view callback.
     */
    private void onJniNotify(boolean isMainUI, final MSDKWebViewRet webViewRet) {
        if (isMainUI) {
            final Activity activity = MSDKPlatform.getActivity();
            if (null != activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), webViewRet.retCode);
                    }
                });
            } else {
                MSDKLog.e("", "MSDKPlatform.getActivity() return null");
            }
        } else {
            MSDKLog.d("", "WebViewIPCActivity onJniResult:" + webViewRet.toString());
            webViewRet.methodNameID = 414;
            WebViewUtils.callback.embedwebviewCallback(401, webViewRet.toString(), "");
        }
    }

    /**
     * 启动WebViewIPCActivity处理消息
     * @param what
     */
    private void processWebViewShare(final int what,final String parasJsonMsg){
        MSDKLog.d("", "what = " + what + ", parasJsonMsg = " + parasJsonMsg);

        // The activity is fetched twice and must be non-null for the intent to start. The observer
        // id and sequence id are fixed at 0 and "".
        Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
        intent.putExtra("ipc_webview_msg_type", what);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("webview_key_observer_id", 0);
        intent.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(intent);
    }

    /**
     * Calls the page's global OnEnterForeground function with an empty argument.
     */
    public void onResume() {
        sendToJs("OnEnterForeground", "");
    }

    /**
     * Calls the page's global OnEnterBackground function with an empty argument.
     */
    public void onStop() {
        sendToJs("OnEnterBackground", "");
    }

    /**
     * 处理js返回游戏的消息
     * @param jsonMessage
     * @return 是否处理成功
     */
    public boolean processJsMessage(String jsonMessage){

        // Returns false for empty input, oversized input or a missing method name. Once a method
        // name is found it returns true, even for an unknown method or a JSON error in a branch.
        if(IT.isEmpty(jsonMessage)) {
            MSDKLog.d("","jsonMessage is empty");
            return false;
        }

        if (jsonMessage.length() > MAX_JS_MSG_SIZE) {
            MSDKLog.d("", "js content size should < " + (MAX_JS_MSG_SIZE/1024/1024) + "M");
            return false;
        }

        MSDKLog.d("","jsonMessage = " + jsonMessage);

        String cmdTag = "";

        // 解析method
        cmdTag = IT.getJsonString(jsonMessage, TAG_JS_METHOD, "");
        if(IT.isEmpty(cmdTag)) cmdTag = IT.getJsonString(jsonMessage, TAG_JS_METHOD_MSDK,"");
        if(IT.isEmpty(cmdTag)) {
            return false;
        }

        String paramkey = IT.getJsonString(jsonMessage, JS_PARAMKEY, "");
        String callback = IT.getJsonString(jsonMessage, JS_CALLBACK, "");

        // Matching ignores case, so "CloseWebView" and "closewebview" both close the view.
        if(JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(cmdTag)) {
            closeWebview(paramkey, callback);
        }
        else if(JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(cmdTag)) {
            try {
                JSONObject curJson = new JSONObject(jsonMessage);
                // A parsed copy gets from_key set to 1 before it goes to WebViewIPCActivity. A
                // parse failure is only printed, and the method still returns true.
                curJson.put("from_key", 1);
                processWebViewShare(MSG_JS_OPT_WEBVIEW_SHARE, curJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(cmdTag)) {
            try {
                JSONObject curJson = new JSONObject(jsonMessage);
                curJson.put("from_key", 1);
                processWebViewShare(MSG_JS_OPT_WEBVIEW_SEND, curJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(cmdTag)) {
            EmbedWebViewManager.getInstance().sendJsToGame(jsonMessage);
        }
        else if(JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(cmdTag))
            mToolBarWebView.goBack();
        else if(JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(cmdTag))
            mToolBarWebView.goForward();
        else if(JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(cmdTag))
            GetNetworkType(paramkey, callback);
        else if(JS_METHOD_WEBVIEW_SCREEN.equalsIgnoreCase(cmdTag)) {
            boolean isFullScreen = IT.getJsonBoolean(jsonMessage, "isFullScreen", false);
            // Full screen hides the toolbar, and isFullScreen false or absent shows it.
            mToolBarWebView.setToolBarEnable(!isFullScreen);
        } else if(JS_METHOD_WEBVIEW_SETPOSITION.equalsIgnoreCase(cmdTag)) {
            EmbedWebViewManager.getInstance().setPosition("", jsonMessage);
        } else if(JS_METHOD_WEBVIEW_SETBGCOLOR.equalsIgnoreCase(cmdTag)){
            // Falls back to 0xFFFFFFFF when bgColor is absent from the message.
            int nColor = IT.getJsonInt(jsonMessage, "bgColor",0xFFFFFFFF);
            mToolBarWebView.setWebViewBackgroundColor(nColor);
        }else {
            MSDKLog.e("","can not find cmd");
        }

        return true;
    }

    /**
     * 调用js方法
     * @param retParam 接收参数
     *
     */
    public void sendToJs(String retParam){
        sendToJs(JS_FUNCNAME, retParam);
    }

    public void sendToJs(String funcName, String retParam){
        // Replies are dropped silently when there is no web view.
        if(mToolBarWebView == null) return;

        if(TextUtils.isEmpty(funcName)){
            MSDKLog.d("","sendToJs funcName is empty");
            return;
        }

        // Accepts only an identifier or a dotted chain such as "app.bridge.onResult". Anything
        // with parentheses, quotes or spaces is rejected, so only a plain name reaches the URL.
        if(!funcName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")){
            MSDKLog.e("","sendToJs funcName is invalid");
            return;
        }

        // For example, funcName "msdkCall" with retParam "it's" loads
        // javascript:msdkCall('it\'s').
        String url = String.format("javascript:%s('%s')", funcName ,escapeJsString(retParam));

        MSDKLog.d("",url);
        mToolBarWebView.loadUrl(url);
    }

    /**
     * Escapes text for a single-quoted JS string literal, and null becomes an empty string. Each
     * character is examined once, so the backslashes added for quotes are never escaped again.
     * U+2028 and U+2029 are escaped because JS treats them as line terminators.
     */
    private static String escapeJsString(String value){
        if(value == null) return "";
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++){
            char c = value.charAt(i);
            switch(c){
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
