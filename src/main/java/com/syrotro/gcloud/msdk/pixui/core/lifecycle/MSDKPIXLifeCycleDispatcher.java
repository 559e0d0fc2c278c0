/*
 * Fans out Android activity and app lifecycle events to two consumers: registered ILifeCycle
 * modules, called synchronously under a shared read lock, and the JavaScript side, reached through
 * MSDKPIXLifeCycleManager. For each event the arguments are packed into a map, stored in the
 * manager's cache under a fresh unique ID, and only then announced, so the JS side can look them
 * up by method and ID when the message arrives. Registration takes the write lock, so a module
 * added during a dispatch waits until the loop ends. A single process-wide instance is built
 * lazily by getInstance.
 */
package com.syrotro.gcloud.msdk.pixui.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pixui.core.tools.JSMessageDefine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Activity生命周期分发对象
 */
public class MSDKPIXLifeCycleDispatcher {
    private static final String TAG = "LifeCycleDispatcher";
    private static volatile MSDKPIXLifeCycleDispatcher instance;

    /**
     * Static lock guarding lifeCycles: each dispatch loop holds the read lock, and
     * registerLifeCycle holds the write lock.
     */
    private final static ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private final static Lock mReadLock = mLock.readLock();
    private final static Lock mWriteLock = mLock.writeLock();

    private MSDKPIXLifeCycleDispatcher() {
    }

    public static MSDKPIXLifeCycleDispatcher getInstance() {
        // Double-checked locking on the volatile field, so concurrent first calls still produce
        // one dispatcher.
        if (instance == null) {
            synchronized (MSDKPIXLifeCycleDispatcher.class) {
                if (instance == null) {
                    instance = new MSDKPIXLifeCycleDispatcher();
                }
            }
        }

        return instance;
    }

    /**
     * 注册的生命周期模块列表
     */
    private ArrayList<ILifeCycle> lifeCycles = new ArrayList<>();

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Merges the launching intent's extras into the saved state. If both exist, putAll copies
        // the extras in, overwriting keys they share. If only extras exist, that bundle itself is
        // passed on. With no extras, savedInstanceState is used as given and may be null.
        Bundle saved = null;
        Intent intent = activity.getIntent();
        if (intent != null) {
            saved = intent.getExtras();
            if (saved != null) {
                if (savedInstanceState != null) {
                    savedInstanceState.putAll(saved);
                } else {
                    savedInstanceState = saved;
                }
            }
        }
        // Modules are called in registration order and null entries are skipped; an exception from
        // a module leaves the JS notification below unsent.
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onCreate(savedInstanceState);
            }
        }
        mReadLock.unlock();
        HashMap<String, Object> maps = new HashMap<>();
        // These keys are the names that JS-side lookups pass to getParameterObject.
        maps.put("activity", activity);
        maps.put("bundle", savedInstanceState);
        // The parameters are cached before notifyLifeCycleEvent sends the ID, so a handler that
        // reacts at once already finds them. They stay cached until removeParams is called.
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityCreated, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityCreated, uniqueID);

    }

    public void onActivityDestroyed(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onDestroy();
            }
        }
        mReadLock.unlock();
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("activity", activity);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityDestroyed, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityDestroyed, uniqueID);

    }

    public void onActivityPaused(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onPause();
            }
        }
        mReadLock.unlock();
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("activity", activity);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityPaused, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityPaused, uniqueID);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onActivityResult(requestCode, resultCode, data);
            }
        }
        mReadLock.unlock();
        HashMap<String, Object> maps = new HashMap<>();
        // The codes are stored as boxed Integers, which is what getParameterLong expects to read
        // back.
        maps.put("requestCode", requestCode);
        maps.put("resultCode", resultCode);
        maps.put("intent", data);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityResult, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityResult, uniqueID);

    }

    public void onActivityResumed(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onResume();
            }
        }
        mReadLock.unlock();
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("activity", activity);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityResumed, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityResumed, uniqueID);

    }

    /**
     * The same outState object goes to the modules and then into the map, so values the modules
     * write are visible through the cached bundle.
     */
    public void onActivitySaveInstanceState(Activity activity, final Bundle outState) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onSaveInstanceState(outState);
            }
        }
        mReadLock.unlock();
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("activity", activity);
        maps.put("bundle", outState);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivitySaveInstanceState, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivitySaveInstanceState, uniqueID);

    }

    public void onActivityStarted(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onStart();
            }
        }
        mReadLock.unlock();
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("activity", activity);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityStarted, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityStarted, uniqueID);

    }

    public void onActivityStopped(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onStop();
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> maps = new HashMap<>();
        maps.put("activity", activity);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityStopped, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityStopped, uniqueID);

    }

    public void onCreate(Intent intent) {
        Bundle bundle = null;
        // With a null intent the modules receive a null bundle after the error is logged, and the
        // cached map still holds the null intent.
        if (intent != null) {
            bundle = intent.getExtras();
        } else {
            Log.e(TAG, "exec on create " + "Intent is null");
        }


        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onCreate(bundle);
            }
        }
        mReadLock.unlock();
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("intent", intent);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onCreate, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onCreate, uniqueID);

    }

    public void onNewIntent(Intent intent) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onNewIntent(intent);
            }
        }
        mReadLock.unlock();
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("intent", intent);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onNewIntent, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onNewIntent, uniqueID);

    }

    public void onReceiveIntent(Intent intent) {
        // Only the JS side hears this event; no ILifeCycle callback is made. The manager calls it
        // after onCreate and onNewIntent with the same intent.
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("intent", intent);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onReceiveIntent, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onReceiveIntent, uniqueID);

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> maps = new HashMap<>();
        maps.put("requestCode", requestCode);
        // The arrays are turned into lists for the JS side, for example grantResults {0, -1}
        // becomes [0, -1]. Each int is boxed by hand because Arrays.asList on an int[] would give
        // a one-element list holding the array.
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(permissions));
        ArrayList<Integer> arrayList1 = new ArrayList<>(grantResults.length);
        for (int i : grantResults) {
            arrayList1.add(i);
        }
        maps.put("permissions", arrayList);
        maps.put("grantResults", arrayList1);
        int uniqueID = MSDKPIXLifeCycleManager.getUniqueID();
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onRequestPermissionsResult, uniqueID, maps);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onRequestPermissionsResult, uniqueID);

    }

    /**
     * 注册生命周期模块
     */
    public void registerLifeCycle(ILifeCycle lifeCycle) {
        // The write lock excludes every dispatch loop. Duplicate and null modules are accepted,
        // and a null one is skipped at dispatch time.
        mWriteLock.lock();
        lifeCycles.add(lifeCycle);
        mWriteLock.unlock();
    }

}
