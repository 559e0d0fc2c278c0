/*
 * Bridges lifecycle events to the JavaScript engine and keeps their parameters until the JS side
 * asks for them. The dispatcher stores each event's argument map through cacheMethod, keyed by
 * lifecycle method and a numeric ID from getUniqueID, then calls notifyLifeCycleEvent, which sends
 * a message carrying the method value and that ID. JS-side handlers read the arguments back with
 * getParameterObject or getParameterLong and drop them with removeParams. initialize must run
 * first because it creates the cache. Events raised before the native library loads stay cached,
 * and the static listener resends each cached entry once loading finishes.
 */
package com.syrotro.gcloud.msdk.pixui.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pixui.core.engine.MSDKJSEngine;
import com.syrotro.gcloud.msdk.pixui.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MSDKPIXLifeCycleManager {

    private static final String KEY_METHODID = "methodID";
    private static final String KEY_UNIQUEID = "uniqueID";
    private static final String KEY_MESSAGE = "message";
    private static final String LIFECYCLE_TAG = "LifeCycle";
    // 当前注册
    public static MSDKPIXActivityLifeCycleCallback mMSDKPIXActivityLifeCycleCallback;
    // 缓存函数
    private static LinkedHashMap<JSMessageDefine.LifeCycleMethod, LinkedHashMap<String, HashMap>> mCachingMethods;

    public MSDKPIXLifeCycleManager() {
        // Each new manager registers its own LifeCycleNative, so two managers would receive every
        // event twice. The field initializer for iLifeCycle runs before this constructor body, so
        // the object registered here is not null.
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(iLifeCycle);
    }

    private ILifeCycle iLifeCycle = new LifeCycleNative();

    private static final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private static final Lock mReadLock = mLock.readLock();
    private static final Lock mWriteLock = mLock.writeLock();

    public static void cacheMethod(JSMessageDefine.LifeCycleMethod method, int uniqueID, HashMap parameters) {
        LinkedHashMap<String, HashMap> map;
        mWriteLock.lock();
        // The ID becomes a decimal string key, so ID 7 is stored under "7". A second call with the
        // same method and ID replaces the earlier map.
        String uniqueKey = "" + uniqueID;
        if (mCachingMethods.containsKey(method)) {
            map = mCachingMethods.get(method);
        } else {
            map = new LinkedHashMap<String, HashMap>();
        }
        map.put(uniqueKey, parameters);
        mCachingMethods.put(method, map);
        mWriteLock.unlock();
    }

    private void didReceiveIntent(Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onReceiveIntent(intent);
    }

    private Field getDeclaredField(Object object) {
        Class<?> clazz = object.getClass();
        // Walks up from the runtime class and returns the first field named mInstrumentation, or
        // null if no class below Object declares one.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField("mInstrumentation");
            } catch (Exception e) {
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    public static long getParameterLong(String key, long methodID, int uniqueID) {
        Object result = getParameterObject(key, methodID, uniqueID);
        // The stored value must be an Integer, such as requestCode or resultCode, which is then
        // widened to long. A missing key or any other type throws here.
        return ((Integer) result).longValue();
    }

    public static Object getParameterObject(String key, long methodID, int uniqueID) {
        mReadLock.lock();
        HashMap parameters;
        String uniqueKey = "" + uniqueID;
        // Scans every cached method whose value equals methodID and returns the first non-null
        // value for the key. It returns null when the method, the ID or the key is absent, or the
        // value is null.
        for (JSMessageDefine.LifeCycleMethod method : mCachingMethods.keySet()) {
            if (method.getValue() == methodID) {
                LinkedHashMap<String, HashMap> map = mCachingMethods.get(method);
                if (map != null && map.containsKey(uniqueKey)) {
                    parameters = map.get(uniqueKey);
                    if (parameters.get(key) != null) {
                        Object value = parameters.get(key);
                        mReadLock.unlock();
                        return value;
                    }
                }
            }
        }

        mReadLock.unlock();
        return null;
    }

    public static int getUniqueID() {
        // IDs start at 1 and rise by one per event, so the first event gets 1 and the next gets 2.
        return uniqueID++;
    }

    public static void notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod methodID, int uniqueID) {

        // Once the library is loaded the event is sent at once. Otherwise it is only left in the
        // cache, for onLibLoaded to resend later.
        if (MSDKPIXInit.isLoadLibDone()) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put(KEY_METHODID, String.valueOf(methodID.getValue()));
            parameters.put(KEY_UNIQUEID, String.valueOf(uniqueID));
            parameters.put(KEY_MESSAGE, "java lifecycle notification");
            MSDKPIXMessageUtils.sendMsgToJs("", "android-lifecycle", parameters);

        } else {
            // Starts the core engine when its status is anything other than UNINITIALIZED.
            if (MSDKJSEngine.getInstance().getEngineStatus() != MSDKJSEngine.EngineStatus.UNINITIALIZED) {
                MSDKJSEngine.getInstance().start();
            }
        }

    }

    public static void removeParams(long methodID, int uniqueID) {
        mWriteLock.lock();
        String uniqueKey = "" + uniqueID;
        // Only the matching ID under each method whose value equals methodID is removed. Other
        // IDs, and the now possibly empty per-method map, stay in place.
        for (Map.Entry<JSMessageDefine.LifeCycleMethod, LinkedHashMap<String, HashMap>> entry : mCachingMethods.entrySet()) {
            if (entry.getKey().getValue() == methodID) {
                LinkedHashMap<String, HashMap> map = entry.getValue();
                Iterator<Map.Entry<String, HashMap>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, HashMap> item = iterator.next();
                    if (uniqueKey.equals(item.getKey())) {
                        iterator.remove();
                        break;
                    }
                }

            }
        }
        mWriteLock.unlock();
    }

    private void replaceInstrumentation(Activity activity) {
        // Installs one MSDKInstrumentation both in the activity's mInstrumentation field and in
        // the process's current ActivityThread, through reflection. A failure in the second step
        // is logged and not thrown.
        MSDKInstrumentation hookInstrumentation = new MSDKInstrumentation(activity);
        setFieldValue(activity, hookInstrumentation);
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method method = cls.getDeclaredMethod("currentActivityThread");
            Object activityThread = method.invoke(null);
            Field field = cls.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            field.set(activityThread, hookInstrumentation);
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, "Lifecycle replaceInstrumentation" + e.getMessage());
        }
    }

    private void setFieldValue(Object object, Object value) {
        try {
            Field field = getDeclaredField(object);
            if (field != null) {
                field.setAccessible(true);
                field.set(object, value);
            } else {
                Log.e(LIFECYCLE_TAG, "unknown error occur while getDeclaredField");
            }
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, e.getMessage());
        }
    }

    private static int uniqueID = 0x1;

    /**
     * 将 activity 的 onActivityResult 分发给生命周期模块
     */
    public void execOnActivityResult(int requestCode, int resultCode, Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 分发 onCreate，并通知 onReceiveIntent
     */
    public void execOnCreate(Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onCreate(intent);
        didReceiveIntent(intent);
    }

    public void execOnNewIntent(Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onNewIntent(intent);
        didReceiveIntent(intent);
    }

	public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPIXLifeCycleDispatcher.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
    public void initialize(Activity activity) {
        // The static field makes the activity callback register at most once per process, and
        // repeat calls keep the existing cache.
        if (mMSDKPIXActivityLifeCycleCallback == null) {
            mMSDKPIXActivityLifeCycleCallback = new MSDKPIXActivityLifeCycleCallback();
            activity.getApplication().registerActivityLifecycleCallbacks(mMSDKPIXActivityLifeCycleCallback);
        }
        mWriteLock.lock();
        if (mCachingMethods == null) {
            mCachingMethods = new LinkedHashMap<>();
        }
        mWriteLock.unlock();
    }

    static {
        // Registered when the class is first initialized. The listener copies the message maps
        // under the read lock and sends them after releasing it, so sending never holds the lock.
        // The entries stay cached, so JS can still read their parameters.
        MSDKPIXInit.registerLibLoadListener(new MSDKPIXInit.LibLoadListener() {
            @Override
            public void onLibLoaded() {
                ArrayList<HashMap> resendMethods = new ArrayList<>();
                mReadLock.lock();
                for (JSMessageDefine.LifeCycleMethod method : mCachingMethods.keySet()) {
                    LinkedHashMap<String, HashMap> map = mCachingMethods.get(method);
                    if (map != null) {
                        for (String key : map.keySet()) {
                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put(KEY_METHODID, String.valueOf(method.getValue()));
                            parameters.put(KEY_UNIQUEID, key);
                            parameters.put(KEY_MESSAGE, "java lifecycle notification");
                            resendMethods.add(parameters);
                        }
                    }
                }
                mReadLock.unlock();
                for (HashMap parameters : resendMethods) {
                    MSDKPIXMessageUtils.sendMsgToJs("", "android-lifecycle", parameters);

                }
            }
        });
    }
}
