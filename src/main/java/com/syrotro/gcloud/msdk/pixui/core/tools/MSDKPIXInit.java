/*
 * Tracks whether the script side has loaded its extension Java library and holds two listener
 * lists to notify about it. jsDidLoadExtJavaLib and jsDidUnLoadExtJavaLib only flip the volatile
 * flag, and executeCallbacks notifies every stored listener, the high-priority list first,
 * whatever the flag says. A listener registered while the flag is true is called at once and is
 * still stored, so a later executeCallbacks calls it a second time. Listeners are never removed.
 */
package com.syrotro.gcloud.msdk.pixui.core.tools;

import java.util.ArrayList;
import java.util.Iterator;

public class MSDKPIXInit {
    private static volatile boolean loadLibDone;
    private static ArrayList<MSDKPIXInit.LibLoadListener> listeners = new ArrayList<>();
    private static ArrayList<MSDKPIXInit.LibLoadListener> highPriorityListeners = new ArrayList<>();
    private static final Object lock = new Object();

    public static void registerLibLoadListener(MSDKPIXInit.LibLoadListener listener) {
        if (listener != null) {
            if (loadLibDone) {
                listener.onLibLoaded();
            }

            // The add runs under the same lock that executeCallbacks holds while it walks the
            // lists.
            synchronized(lock) {
                listeners.add(listener);
            }
        }
    }

    public static void registerHighPriorityLibLoadListener(MSDKPIXInit.LibLoadListener listener) {
        if (listener != null) {
            if (loadLibDone) {
                listener.onLibLoaded();
            }

            synchronized(lock) {
                highPriorityListeners.add(listener);
            }
        }
    }

    public static void jsDidLoadExtJavaLib() {
        loadLibDone = true;
    }

    public static void jsDidUnLoadExtJavaLib() {
        loadLibDone = false;
    }

    /**
     * Null entries are skipped, and the lock is held for every callback.
     */
    public static void executeCallbacks() {
        synchronized(lock) {
            Iterator<MSDKPIXInit.LibLoadListener> iterator = highPriorityListeners.iterator();

            MSDKPIXInit.LibLoadListener listener;
            while(iterator.hasNext()) {
                listener = iterator.next();
                if (listener != null) {
                    listener.onLibLoaded();
                }
            }

            iterator = listeners.iterator();

            while(iterator.hasNext()) {
                listener = iterator.next();
                if (listener != null) {
                    listener.onLibLoaded();
                }
            }

        }
    }

    public static boolean isLoadLibDone() {
        return loadLibDone;
    }

    public interface LibLoadListener {
        void onLibLoaded();
    }
}
