/*
 * Wraps native JavaScript engines behind Java objects, one per EngineType, each holding the handle
 * that nativeGetInstance returns. getInstance lazily creates and caches the core and hot-update
 * wrappers. Every instance method forwards that handle and its arguments to a matching native
 * method, so the native library must be loaded before any call. Listeners go straight to native
 * code, which calls them back with errors, logs, messages and status changes.
 */
package com.syrotro.gcloud.msdk.pixui.core.engine;

public class MSDKJSEngine {
    /**
     * Handle from nativeGetInstance, set once in the constructor and passed as the first argument
     * to every native call.
     */
    private final long jsEnginePtr;

    /**
     * Volatile so the double-checked locking in getInstance(EngineType) never hands out a partly
     * built wrapper; hotUpdateInstance works the same way.
     */
    private static volatile MSDKJSEngine coreInstance;

    private static volatile MSDKJSEngine hotUpdateInstance;

    private MSDKJSEngine(long instancePtr) {
        this.jsEnginePtr = instancePtr;
    }

    /**
     * 获取MSDK JS引擎实例
     */
    public static MSDKJSEngine getInstance() {
        // Shortcut for the core engine, the one that MSDKPIXLifeCycleManager starts when it needs
        // an engine.
        return getInstance(EngineType.CORE);
    }

    public void addOnErrorListener(OnErrorListener listener) {
        nativeAddOnErrorListener(jsEnginePtr, listener);
    }

    public void addOnLogListener(OnLogListener listener) {
        nativeAddOnLogListener(jsEnginePtr, listener);
    }

    public void addOnMessageListener(OnMessageListener listener) {
        nativeAddOnMessageListener(jsEnginePtr, listener);
    }

    public void addOnStatusChangeListener(OnStatusChangeListener listener) {
        nativeAddOnStatusChangeListener(jsEnginePtr, listener);
    }

    public void doFile(String file) {
        nativeDoFile(jsEnginePtr, file);
    }

    public EngineStatus getEngineStatus() {
        // The native int is used as an index into declaration order, so 1 maps to RUNNING and 3 to
        // DESTROYED; a value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        int status = nativeGetEngineStatus(jsEnginePtr);
        return EngineStatus.values()[status];
    }

    public void sendMessage(String message) {
        nativeSendMessage(jsEnginePtr, message);
    }

    public void shutDown() {
        nativeShutDown(jsEnginePtr);
    }

    public void start() {
        nativeStart(jsEnginePtr);
    }

    private static native long nativeGetInstance(int type);

    private native void nativeAddOnErrorListener(long nativePtr, OnErrorListener listener);

    private native void nativeAddOnLogListener(long nativePtr, OnLogListener listener);

    private native void nativeAddOnMessageListener(long nativePtr, OnMessageListener listener);

    private native void nativeAddOnStatusChangeListener(long nativePtr, OnStatusChangeListener listener);

    private native void nativeDoFile(long nativePtr, String file);

    private native int nativeGetEngineStatus(long nativePtr);

    private native void nativeSendMessage(long nativePtr, String message);

    private native void nativeShutDown(long nativePtr);

    private native void nativeStart(long nativePtr);

    public enum EngineType {
        /**
         * getInstance passes ordinal() rather than id to native code, and the two match here (0
         * and 1).
         */
        CORE(0),
        HOT_UPDATE(1);

        final int id;

        EngineType(int id) {
            this.id = id;
        }
    }

    public enum EngineStatus {
        UNINITIALIZED(0),
        RUNNING(1),
        STOPPING(2),
        DESTROYED(3);

        final int id;

        EngineStatus(int id) {
            this.id = id;
        }
    }

    public enum LogType {
        TYPE_VERBOSE(0),
        TYPE_DEBUG(1),
        TYPE_INFO(2),
        TYPE_WARN(3),
        TYPE_ERROR(4),
        TYPE_ASSERT(5);

        final int id;

        LogType(int id) {
            this.id = id;
        }
    }

    public interface OnStatusChangeListener {
        void onStatusChange(int oldStatus);
    }

    public interface OnLogListener {
        void onLog(int type, String message);
    }

    public interface OnMessageListener {
        void onMessage(String message);
    }

    public interface OnErrorListener {
        void onError(int code, String message);
    }

    /**
     * 获取引擎实例
     *
     * @param type engine type
     * @return engine instance
     */
    public static MSDKJSEngine getInstance(EngineType type) {
        // Any type other than CORE, including null, selects the hot-update engine.
        if (type == EngineType.CORE) {
            if (coreInstance == null) {
                synchronized (MSDKJSEngine.class) {
                    // Checked again under the class lock so that two racing threads create only
                    // one wrapper and call nativeGetInstance only once per type.
                    if (coreInstance == null) {
                        coreInstance = new MSDKJSEngine(nativeGetInstance(EngineType.CORE.ordinal()));
                    }
                }
            }
            return coreInstance;
        } else {
            if (hotUpdateInstance == null) {
                synchronized (MSDKJSEngine.class) {
                    if (hotUpdateInstance == null) {
                        hotUpdateInstance = new MSDKJSEngine(nativeGetInstance(EngineType.HOT_UPDATE.ordinal()));
                    }
                }
            }
            return hotUpdateInstance;
        }
    }


}
