/*
 * Passes sensitive-info settings to registered Java observers and to the JS side as
 * "msdkpix-sensitive" messages carrying a method ID and a JSON body. Messages made before the
 * native library has loaded are queued in caches under lock. The high-priority lib-load listener
 * later sends them in order and clears the queue. setCouldCollectSensitiveInfo and
 * setSensitiveInfo notify observers before sending or queuing. setCollectSensitiveInfo only sends
 * or queues.
 */
package com.syrotro.gcloud.msdk.pixui.core.sensitive;

import com.syrotro.gcloud.msdk.pixui.core.NDKHelper;
import com.syrotro.gcloud.msdk.pixui.core.engine.MSDKJSEngine;
import com.syrotro.gcloud.msdk.pixui.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXMessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKSensitive {

    public static final int DEFAULT_VALUE = 0;
    private static final String KEY_METHODID = "methodID";
    private static final String KEY_MESSAGE = "message";

    /**
     * The list is synchronized, but iterating it is not, so each loop over it also holds
     * observerList as its monitor.
     */
    private static List<MSDKSensitiveInterface> observerList = Collections.synchronizedList(new ArrayList<MSDKSensitiveInterface>());

    private static class Cache{
        JSMessageDefine.SensitiveMethod methodID;
        String value;

        public Cache(JSMessageDefine.SensitiveMethod methodID, String value) {
            this.methodID = methodID;
            this.value = value;
        }


    }

    //缓存待发送消息
    private static ArrayList<Cache> caches = new ArrayList<Cache>();
    /**
     * Guards caches and each setter's check-then-send-or-queue step, so nothing is added while the
     * listener's for-each drains the list, which would otherwise throw
     * ConcurrentModificationException.
     */
    private static Object lock = new Object();

    static{

        MSDKPIXInit.registerHighPriorityLibLoadListener(new MSDKPIXInit.LibLoadListener() {
            @Override
            public void onLibLoaded() {

                //当C++代码库已经加载完毕，抛出所有等待状态的值
                synchronized (lock){
                    // Replays in insertion order, so JS receives the settings in the order they
                    // were made.
                    for(Cache cache : caches){
                        sendMsgToJs(cache.methodID.getValue(),cache.value);
                    }
                    // Cleared under the same lock so that no cached message is sent twice.
                    caches.clear();
                }

            }
        });
    }

    private static void checkAndResumeJSEngine(){
        // The engine is restarted only when the native side is ready and the engine has left
        // UNINITIALIZED; otherwise the message just waits in the cache.
        if(NDKHelper.isCppReady() && MSDKJSEngine.getInstance().getEngineStatus() != MSDKJSEngine.EngineStatus.UNINITIALIZED) {
            MSDKJSEngine.getInstance().start();
        }
    }

    public static void registerSensitiveObserver(MSDKSensitiveInterface msdksi){
        synchronized (observerList){
            observerList.add(msdksi);
        }
    }

    private static void sendMsgToJs(int methodID,String content){

        HashMap<String,String> map = new HashMap<String, String>();

        // For example, setCouldCollectSensitiveInfo(true) produces methodID set to its enum value
        // as a decimal string and message set to {"couldCollect":true}.
        map.put(KEY_METHODID,String.valueOf(methodID));
        map.put(KEY_MESSAGE,content);

        MSDKPIXMessageUtils.sendMsgToJs("",
                "msdkpix-sensitive",map);

    }


    /**
     * 设置收集敏感信息。
     *
     * @param info 收集敏感信息数据
     */
    public static void setCollectSensitiveInfo(String info){

       JSONObject json = new JSONObject();
        try {
            // If put fails, the object stays empty and "{}" is still sent or queued.
            json.put("collectSensitiveInfo", info);
        } catch (JSONException e) {
            MSDKLog.e("","setCollectSensitiveInfo with error: " + e.getMessage());
        }

        //当C++还没有加载，先待机
        synchronized (lock){
            // The load state is read inside the lock, so the decision to send or queue can't
            // interleave with the listener's flush.
            if(MSDKPIXInit.isLoadLibDone()){
               sendMsgToJs(JSMessageDefine.SensitiveMethod.setCollectSensitiveInfo.getValue(),json.toString());
            }else{
               caches.add(new Cache(JSMessageDefine.SensitiveMethod.setCollectSensitiveInfo,json.toString()));
               checkAndResumeJSEngine();
            }
        }

    }

    /**
     * 设置是否可以收集敏感信息。
     */
    public static void setCouldCollectSensitiveInfo(boolean isAllow) {
        // Observers run synchronously on the caller's thread, whether or not the native library
        // has loaded.
        synchronized (observerList){
            for(MSDKSensitiveInterface msdksi : observerList) {
                msdksi.setCouldCollectSensitiveInfo(isAllow);
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("couldCollect", isAllow);
        } catch (JSONException e) {
        	MSDKLog.e("","setCouldCollectSensitiveInfo with error: " + e.getMessage());
        }

        //当C++还没有加载好时，先待机
        synchronized (lock){
            if(MSDKPIXInit.isLoadLibDone()){
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setCouldCollectSensitiveInfo.getValue(),json.toString());
            }else{
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setCouldCollectSensitiveInfo,json.toString()));
                checkAndResumeJSEngine();
            }
        }

    }

    /**
     * 设置敏感信息。
     */
    public static void setSensitiveInfo(String info) {

        synchronized (observerList){
            for(MSDKSensitiveInterface msdksi : observerList) {
                msdksi.setSensitiveInfo(info);
            }
        }

        JSONObject json = new JSONObject();
        try {
            // The info is stored as a string value, so any JSON text it holds arrives escaped
            // inside "jsonInfo" rather than as a nested object.
            json.put("jsonInfo", info);
        } catch (JSONException e) {
            MSDKLog.e("","setSensitiveInfo with error: " + e.getMessage());
        }

        //当C++还没有加载好时，先待机
        synchronized (lock){
            if(MSDKPIXInit.isLoadLibDone()){
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setSensitiveInfo.getValue(),json.toString());
            }else{
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setSensitiveInfo,json.toString()));
                checkAndResumeJSEngine();
            }
        }

    }

}
