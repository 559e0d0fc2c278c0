/*
 * Shows a policy dialog before the app moves on, using a popup module that is reached only through
 * reflection. onCreate first resolves the module class and its static methods into fields. It then
 * wraps an anonymous callback in a dynamic proxy of the module's callback interface, and only
 * after that asks whether scene 0 has a dialog. With a dialog, the module shows it and the user's
 * choice drives the callback: cancel closes this activity, while confirm requests the remote
 * config and then the inherited permission request. Without a dialog, device info is enabled, the
 * remote config is requested from values in an asset ini file, and navigation continues at once.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSDKPolicyV2Activity extends MSDKPolicyBaseActivity {
    /**
     * Asset read by requestPopupRemoteConfig for the three values passed to the module's
     * requestRemoteConfig.
     */
    private static final String CONFIG_INI = "MSDKConfig.ini";
    /**
     * Reflection handles set by initMSDKPopup in the order class, havePopupWindow, callback
     * interface, showDialogs, requestRemoteConfig; a failure at one step leaves that handle and
     * every later one null.
     */
    private Class msdkPopupClazz;
    private Class popupCallbackClazz;
    private Method havePopupMethod;
    private Method showDialogMethodBySceneType;
    private Method requestRemoteConfigMethod;
    /**
     * Proxy implementing the module's callback interface and passed to showDialogs; it stays null
     * when that interface could not be loaded.
     */
    private Object policyPopupCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MSDKPolicyResourceUtil.getLayoutId(this,"activity_msdk_policy_v2"));
        // The module must be resolved before initPopupCallback, which needs popupCallbackClazz to
        // build the proxy, and both must run before haveDialog and showPolicyDialog use the
        // handles.
        initMSDKPopup(this);
        initPopupCallback();

        // Scene type 0 is checked here and passed again to showDialogs; if the module is absent,
        // haveDialog returns false and the activity takes the no-dialog path.
        if (haveDialog(0)) {
            showPolicyDialog();
        } else {
            // With no dialog there is no confirm step, so the work onConfirm would do happens here
            // directly, except that navigation takes the place of the permission request.
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
            requestPopupRemoteConfig();
            navigateTargetActivity();
        }
    }

    /**
     * 是否有弹框需要显示
     *
     * @param sceneType int类型，场景类型
     * @return 是否有弹框
     */
    private boolean haveDialog(int sceneType) {
        // Calls the module's static havePopupWindow(Context, int) with a null receiver; a missing
        // method or a reflective failure gives false.
        if(havePopupMethod == null){
            return false;
        }
        boolean haveDialog = false;
        try {
            haveDialog = (boolean) havePopupMethod.invoke(null,this,sceneType);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }
        return haveDialog;
    }

    private void initMSDKPopup(Context context) {
        try {
            // Each step depends on the one before, so the first exception skips the rest; the
            // catches only log, and onCreate goes on with whatever handles were set. The module's
            // init(Context) is invoked before any other method is looked up.
            msdkPopupClazz = Class.forName("com.syrotro.gcloud.msdk.popup.MSDKPopup");

            //初始化MSDKPopup
            Method initMethod = msdkPopupClazz.getMethod("init", Context.class);
            if(initMethod != null){
                initMethod.invoke(null,context);
            }

            // getMethod matches on exact parameter types, so these arrays must mirror the module's
            // public signatures; showDialogs also needs the loaded callback interface as its third
            // type.
            Class[] paramTypes = new Class[]{Context.class, int.class};
            havePopupMethod = msdkPopupClazz.getMethod("havePopupWindow",paramTypes);

            popupCallbackClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback");
            Class[] paramTypes1 = new Class[]{Activity.class, int.class, popupCallbackClazz};
            showDialogMethodBySceneType = msdkPopupClazz.getMethod("showDialogs",paramTypes1);

            requestRemoteConfigMethod = msdkPopupClazz.getMethod("requestRemoteConfig",String.class,String.class,String.class);
        } catch (ClassNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (NoSuchMethodException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    /**
     * 初始化MSDKPolicyPopupCallbackProxy
     */
    private void initPopupCallback() {
        // Anonymous handler whose onCancel and onConfirm react to the user's choice; it is never
        // given to the module directly, only as the invocation handler of the proxy built below.
        MSDKPolicyPopupCallbackProxy popupCallbackProxy = new MSDKPolicyPopupCallbackProxy(){
            @Override
            public void onCancel() {
                // Rejecting disables device info, reports the reject event and closes this
                // activity without navigating on.
                MSDKPolicyTDMHelper.enableDeviceInfo(false);

                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick"));

                finish();
            }

            @Override
            public void onConfirm() {

                // Confirming requests the remote config before enabling device info, then asks for
                // every entry in the inherited requiredPermissions collection.
                requestPopupRemoteConfig();

                MSDKPolicyTDMHelper.enableDeviceInfo(true);

                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick"));

                String[] permissionList = requiredPermissions.toArray(new String[requiredPermissions.size()]);

                requestPermissions(permissionList);
            }
        };
        //生成弹窗回调接口IMSDKPopupWindowCallback的代理对象
        // Without the popup module there is no interface to proxy, and the callback stays null.
        if(popupCallbackClazz != null){
            // Built with this activity's class loader, the proxy sends every call made through the
            // interface to popupCallbackProxy's invoke method.
            policyPopupCallback = Proxy.newProxyInstance(MSDKPolicyV2Activity.this.getClassLoader(), new Class[]{popupCallbackClazz},popupCallbackProxy);
        }
    }

    //请求远程协议
    private void requestPopupRemoteConfig() {
        // Reads the asset line by line, picks out three keys and passes them to the module's
        // requestRemoteConfig; if the asset is missing or a read fails, the error is logged and
        // the remote call is skipped.
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStream = getAssets().open(CONFIG_INI);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String line;
            //正则表达式获取协议url、MSDK_GAME_ID、MSDK_SDK_KEY
            Pattern patternMSDK_POP_URL = Pattern.compile("^MSDK_POP_URL\\s*=\\s*(\\S+)$");
            // A trimmed line must consist of exactly one key=value pair: MSDK_GAME_ID = 123 gives
            // 123, but MSDK_GAME_ID = 12a or a trailing comment matches nothing. The key value
            // allows only word characters, and the URL allows any run without whitespace.
            Pattern patternMSDK_GAME_ID = Pattern.compile("^MSDK_GAME_ID\\s*=\\s*(\\d+)$");
            Pattern patternMSDK_SDK_KEY = Pattern.compile("^MSDK_SDK_KEY\\s*=\\s*(\\w+)$");
            // A key absent from the file is passed on as an empty string.
            String MSDK_POP_URL = "";
            String MSDK_GAME_ID = "";
            String MSDK_SDK_KEY = "";
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                Matcher matcherMSDK_POP_URL = patternMSDK_POP_URL.matcher(line);
                Matcher matcherMSDK_GAME_ID = patternMSDK_GAME_ID.matcher(line);
                Matcher matcherMSDK_SDK_KEY = patternMSDK_SDK_KEY.matcher(line);
                // The three patterns start with different literal keys, so a line matches at most
                // one of them; a key repeated later in the file overwrites the earlier value.
                if (matcherMSDK_POP_URL.find()) {
                    MSDK_POP_URL = matcherMSDK_POP_URL.group(1);
                } else if (matcherMSDK_GAME_ID.find()) {
                    MSDK_GAME_ID = matcherMSDK_GAME_ID.group(1);
                } else if (matcherMSDK_SDK_KEY.find()) {
                    MSDK_SDK_KEY = matcherMSDK_SDK_KEY.group(1);
                }
            }
            if(requestRemoteConfigMethod != null){
                try {
                   requestRemoteConfigMethod.invoke(null,MSDK_POP_URL,MSDK_GAME_ID,MSDK_SDK_KEY);
                } catch (IllegalAccessException e) {
                    MSDKPolicyLog.e(e.toString());
                } catch (InvocationTargetException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
        } catch (IOException e) {
            MSDKPolicyLog.e(e.toString());
        } finally {
            // Each stream is closed in its own try, so a failure while closing one still lets the
            // next close run.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                MSDKPolicyLog.e(e.toString());
            }
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                MSDKPolicyLog.e(e.toString());
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                MSDKPolicyLog.e(e.toString());
            }
        }

    }

    /**
     * 显示政策弹框
     */
    private void showPolicyDialog() {
        // Reports the show event, then asks showDialogs to display scene 0 with the proxy as
        // callback; onCreate does nothing further on this path, so the next step comes from
        // onCancel or onConfirm.
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("showPolicyDialog"));

        try {
               showDialogMethodBySceneType.invoke(null, this, 0,policyPopupCallback);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
           MSDKPolicyLog.e(e.toString());
        }
    }



}
