package com.syrotro.gcloud.msdk.pixui.core.tools;

import com.syrotro.gcloud.msdk.pixui.core.vm.MSDKScriptVMManager;

import org.json.JSONObject;

import java.util.Map;

public class MSDKPIXMessageUtils {

    /**
     * Sends {"seq":..,"channel":..,"params":{..}} to the scripts; a null params sends {}.
     */
    public static void sendMsgToJs(String seq, String channel, Map params) {
        try {
            JSONObject message = new JSONObject();
            message.put("seq", seq);
            message.put("channel", channel);
            message.put("params", params == null ? new JSONObject() : new JSONObject(params));
            MSDKScriptVMManager.sendAsyncMessage(message.toString());
        } catch (Exception e) {
            MSDKLog.e(seq, "sendMsgToJs " + channel + " failed: " + e.getMessage());
        }
    }
}
