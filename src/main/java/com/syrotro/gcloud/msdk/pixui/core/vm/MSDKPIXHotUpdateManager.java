/*
 * Resolves where each PixUI module's script should be loaded from and reports the result as a map
 * from lowercase channel to path. When the INI enables FaaS update, hotUpdate runs once per
 * process: it starts the HOT_UPDATE JS engine, sends one LoadAppletFile request per module and
 * then a LoadAppletFile_Complete message. The engine runs the applet loader script once it is
 * RUNNING. Script replies of type LoadAppletFile fill hotUpdataResult, and the complete reply
 * marks the run done, notifies the listener and shuts the engine down. Later calls get the cached
 * map. With FaaS update off, the map is built straight from the preset asset paths.
 * hotUpdateLockObj guards the shared result and flags.
 */
package com.syrotro.gcloud.msdk.pixui.core.vm;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pixui.core.engine.MSDKJSEngine;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXINI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPIXHotUpdateManager {
    /**
     * uriList keys are lowercase channel names such as "webview", and its values are the paths to
     * load.
     */
    public interface OnHotUpdateListener {
        void onComplete(HashMap<String, String> uriList);
    }

    /**
     * Guards hotUpdataResult, the completion flag and the listener calls between hotUpdate and the
     * engine's message callback.
     */
    private static final Object hotUpdateLockObj = new Object();
    private static final String PLUGIN_CLASS_PATH_FORMAT = "com.syrotro.gcloud.msdk.pixui.%s.BuildConfig";

    private static final boolean isTestEnv = false;

    //faas热更新平台对应URL后缀
    private static final String faas_hotupdate_url_subfix = "backend_polaris/?namespace=Faas&fn=MatchCGI&env=prod&lg=javascript&pdr_appid=827&s=pandora";

    /**
     * Keys of the JSON request built by getHotUpdateParams; the lowercase constants beside them
     * are fixed values sent under those keys.
     */
    private static final String APPLET_NAME = "appletName";
    private static final String GAME_ID = "gameid";
    private static final String APP_ID = "appid";
    private static final String appletName = "msdk";
    private static final String ENVIRONMENT = "environment";
    private static final String DEVICE_INFO = "deviceInfo";
    private static final String TYPE = "type";
    private static final String type = "LoadAppletFile";

    private static final String GAME_VERSION = "gameVersion";
    private static final String PRESET_VERSION = "presetVersion";
    private static final String REQUEST_CGI = "requestCGI";
    private static final String CHANNEL = "channel";
    private static final String PRESET_ASSETS_PATH = "presetAssetsPath";
    private static final String ENTRY_NAME = "entryName";

    /**
     * Sent after all module requests; a reply of this type ends the run.
     */
    private static final String type_complete = "LoadAppletFile_Complete";

    /**
     * Filled by initParams the first time the engine environment is set up.
     */
    private static String deviceInfo = "";
    private static String gameID = "";
    private static String appID = "";

    /**
     * Once true, hotUpdate answers from hotUpdataResult without touching the engine.
     */
    private static volatile boolean isModulesHotUpdateCompleted = false;
    private static OnHotUpdateListener onHotUpdateListener;

    private static volatile boolean hotUpdateEnvInited;
    /**
     * Set when a run begins and cleared by onError, so a failed run can be retried and a run still
     * in flight is not started twice.
     */
    private static volatile boolean isHotUpdateTaskExecuted;
    /**
     * The same map object is passed to the listener every time, both on completion and on later
     * cached calls.
     */
    private static HashMap<String, String> hotUpdataResult = new HashMap<>();

    public static void setOnHotUpdateListener(OnHotUpdateListener listener) {
        onHotUpdateListener = listener;
    }

    /**
     * Listener registration happens only once per process, but the engine is restarted whenever it
     * is not RUNNING.
     */
    private static void checkAndInitHotUpdateEnv() {
        if (!hotUpdateEnvInited) {
            hotUpdateEnvInited = true;
            initParams();
            MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).addOnMessageListener(onMessageListener);
            MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).addOnErrorListener(onErrorListener);
            MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).addOnLogListener(onLogListener);
            MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).addOnStatusChangeListener(onStatusChangeListener);
        }

        if (MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).getEngineStatus() != MSDKJSEngine.EngineStatus.RUNNING) {
            MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).start();
        }
    }

    /**
     * deviceInfo is a new random UUID for each process, and appID is fixed at "0".
     */
    private static void initParams() {
        deviceInfo = UUID.randomUUID().toString();
        gameID = String.valueOf(MSDKPIXINI.getGameID());
        appID = "0";
    }

    /**
     * path is the preset asset uri of the module, and entryName is its full module name.
     */
    private static String getHotUpdateParams(String channel, String entryName, String path) {
        JSONObject params = new JSONObject();
        String sdkVersion = "5.43.102.7522";
        try {
            params.put(TYPE, type);
            params.put(ENVIRONMENT, "1");
            params.put(GAME_ID, gameID);
            params.put(APP_ID, appID);
            params.put(DEVICE_INFO, deviceInfo);
            params.put(APPLET_NAME, appletName);
            params.put(PRESET_ASSETS_PATH, path);
            params.put(ENTRY_NAME, entryName);
            // e.g. channel "WebView" looks up com.syrotro.gcloud.msdk.pixui.webview.BuildConfig. If
            // that class or its VERSION_NAME field is missing, the fixed version string above is
            // sent instead.
            String pluginClassPath = String.format(PLUGIN_CLASS_PATH_FORMAT, channel.toLowerCase());
            try {
                Class<?> pluginBuildConfigClass = Class.forName(pluginClassPath);
                Field versionNameField = pluginBuildConfigClass.getField("VERSION_NAME");
                sdkVersion = (String) versionNameField.get(null);
            } catch (Exception e) {
                MSDKLog.e("", "MSDKPIX HotUpdate get plugin version failed : " + e.toString());
            }
            params.put(GAME_VERSION, sdkVersion);
            params.put(PRESET_VERSION, sdkVersion);
            // The host comes from the INI and defaults to "", which gives "/backend_polaris/..."
            // with no host.
            params.put(REQUEST_CGI, String.format("%s/%s", MSDKPIXINI.getFaasHost(), faas_hotupdate_url_subfix));
            params.put(CHANNEL, channel);

        } catch (JSONException e) {
            MSDKLog.e("", "MSDKPIX HotUpdate getHotUpdateParams failed: " + e.toString());
        }
        return params.toString();
    }

    /**
     * Handles two reply types from the loader script and ignores any others.
     */
    private static MSDKJSEngine.OnMessageListener onMessageListener = new MSDKJSEngine.OnMessageListener() {
        @Override
        public void onMessage(String msg) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            try {
                JSONObject msgJson = new JSONObject(msg);
                String msgType = msgJson.getString(TYPE);
                if (TextUtils.equals(type, msgType)) {
                    String channel = msgJson.getString(CHANNEL);
                    String path = msgJson.getString("path");
                    synchronized (hotUpdateLockObj) {
                        // Lowercased so keys match the non-FaaS branch; channel "WebView" is
                        // stored as "webview". A repeat channel overwrites the earlier path.
                        hotUpdataResult.put(channel.toLowerCase(), path);
                    }
                } else if (TextUtils.equals(type_complete, msgType)) {
                    synchronized (hotUpdateLockObj) {
                        isModulesHotUpdateCompleted = true;
                        if (onHotUpdateListener != null) {
                            onHotUpdateListener.onComplete(hotUpdataResult);
                        }
                    }
                    // Called after the lock is released; a later hotUpdate returns early on the
                    // completion flag and does not restart the engine.
                    MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).shutDown();
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON, or lacks type, channel or path, is logged and
                // dropped.
                MSDKLog.e("", "MSDKPIX HotUpdate checkAndInitHotUpdateEnv err: " + e.toString());
            }
        }
    };

    private static MSDKJSEngine.OnErrorListener onErrorListener = new MSDKJSEngine.OnErrorListener() {
        @Override
        public void onError(int retCode, String msg) {
            MSDKLog.e("", String.format("MSDKPIX HotUpdate OnJSErr, retCode: %d, msg: %s", retCode, msg));
            // The run may now never complete, so a later hotUpdate starts a new one.
            isHotUpdateTaskExecuted = false;
        }
    };

    private static MSDKJSEngine.OnLogListener onLogListener = new MSDKJSEngine.OnLogListener() {
        @Override
        public void onLog(int type, String msg) {
            // type is read as a LogType ordinal; errors and warnings are logged as errors and all
            // other types as debug.
            MSDKJSEngine.LogType logType = MSDKJSEngine.LogType.values()[type];
            switch (logType) {
                case TYPE_ERROR:
                case TYPE_WARN:
                    MSDKLog.e("", String.format("MSDKPIX HotUpdate [%d]: %s", type, msg));
                    break;
                default:
                    MSDKLog.d("", String.format("MSDKPIX HotUpdate [%d]: %s", type, msg));
                    break;
            }
        }
    };

    private static MSDKJSEngine.OnStatusChangeListener onStatusChangeListener = new MSDKJSEngine.OnStatusChangeListener() {
        @Override
        public void onStatusChange(int status) {
            // Each time the engine reaches RUNNING, including after a restart, the loader entrance
            // script is run.
            MSDKJSEngine.EngineStatus engineStatus = MSDKJSEngine.EngineStatus.values()[status];
            switch (engineStatus) {
                case RUNNING:
                    MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).doFile("assets://metaJs/applet_loader_entrance");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * loadList holds module names such as "MSDKPIXWebView". The whole call runs under
     * hotUpdateLockObj, so the listener may be called synchronously on the caller's thread.
     */
    public static void hotUpdate(ArrayList<String> loadList) {
        synchronized (hotUpdateLockObj) {
            // The INI default is "1", so FaaS update is on unless the key is set to another value;
            // the match is case-sensitive.
            if (MSDKPIXINI.isPixFaasUpdate()) {
                if (isModulesHotUpdateCompleted) {
                    if (onHotUpdateListener != null) {
                        onHotUpdateListener.onComplete(hotUpdataResult);
                    }
                    return;
                }
                if (isHotUpdateTaskExecuted) {
                    return;
                }
                isHotUpdateTaskExecuted = true;
                checkAndInitHotUpdateEnv();
                Iterator<String> iterator = loadList.iterator();
                while (iterator.hasNext()) {
                    String moduleName = iterator.next();
                    String uri = String.format("assets://msdkpix/%s", moduleName);
                    MSDKLog.d("", String.format("MSDKPIX HotUpdate loadModule, uri: %s", uri));
                    // "MSDKPIX" is 7 characters long, so "MSDKPIXWebView" becomes channel
                    // "WebView"; other names are used unchanged.
                    String channel = moduleName.startsWith("MSDKPIX") ? moduleName.substring(7) : moduleName;
                    String params = getHotUpdateParams(channel, moduleName, uri);
                    MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).sendMessage(params);
                }

                // Sent after every module request so the script can signal the end of the run with
                // its own complete reply.
                JSONObject completeMsg = new JSONObject();
                try {
                    completeMsg.put(TYPE, type_complete);
                    MSDKJSEngine.getInstance(MSDKJSEngine.EngineType.HOT_UPDATE).sendMessage(completeMsg.toString());
                } catch (JSONException e) {
                    MSDKLog.e("", "MSDKPIX HotUpdate send complete msg failed: " + e.toString());
                }
            } else {
                HashMap<String, String> temp = new HashMap<>();
                Iterator<String> iterator = loadList.iterator();
                while (iterator.hasNext()) {
                    String moduleName = iterator.next();
                    String uri = String.format("assets://msdkpix/%s", moduleName);
                    MSDKLog.d("", String.format("MSDKPIX HotUpdate loadModule, uri: %s", uri));
                    if (moduleName.startsWith("MSDKPIX")) {
                        moduleName = moduleName.substring(7);
                    }
                    temp.put(moduleName.toLowerCase(), uri);
                }
                if (onHotUpdateListener != null) {
                    onHotUpdateListener.onComplete(temp);
                }
            }
        }
    }
}
