/*
 * Starts the broadcast plugin once and tells the caller how it went. init checks the config, sets
 * up logging and tools, and then fetches the plugin over the network or loads it from a local
 * path. PluginInitCallbackImpl gets the plugin result and moves parameter setup onto one worker
 * thread, where IBroadcastApi.init runs. ParamsInitCallback then passes the final outcome back
 * here. The static isLoading and isReady flags are shared by every step, and every report to
 * sdkInitCallback goes through CallbackRunnable so it reaches the main thread.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bytedance.android.dy.sdk.api.DSTools;
import com.bytedance.android.dy.sdk.api.log.DYLogger;
import com.bytedance.android.dy.sdk.platform.PluginInitCallback;
import com.bytedance.android.dy.sdk.platform.ZeusPlatformUtils;
import com.bytedance.android.openlive.broadcast.BroadcastLoadingDialog;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastCallback;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastConfig;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastParams;
import com.bytedance.android.openlive.broadcast.stub.dsapi.BroadcastApiServiceManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DouyinBroadcastInit {
    /** 内置插件名 */
    public static final String BROADCAST_PLUGIN_PACKAGE_NAME = "com.byted.broadcast.lite";
    /** 是否初始化中 */
    private static boolean isLoading;
    /** 是否初始化完成 */
    private static boolean isReady;

    /**
     * Progress goes out only when a callback is registered. CallbackRunnable also drops it once
     * isLoading is false, so an update that arrives after success or failure never reaches the
     * caller.
     */
    private static void onUpdate(DouyinBroadcastConfig config, int code, String message) {
        if (config.sdkInitCallback != null) {
            new CallbackRunnable(config.sdkInitCallback, CallbackRunnable.UPDATE, code, message).execute();
        }
    }

    /**
     * Both flags are set before the dialog and the caller are told, so isReady() already returns
     * true inside the success callback.
     */
    private static void onSuccess(DouyinBroadcastConfig config) {
        isLoading = false;
        isReady = true;
        BroadcastLoadingDialog.onInitializeSuccess();
        if (config.sdkInitCallback != null) {
            new CallbackRunnable(config.sdkInitCallback, CallbackRunnable.SUCCESS, 0, null).execute();
        }
    }

    /**
     * Only isLoading is cleared and isReady is left as it was, so a later init call can start
     * again. The validation failure in init also ends here, with code 0.
     */
    private static void onFailed(DouyinBroadcastConfig config, int code, String message) {
        isLoading = false;
        BroadcastLoadingDialog.onInitializeFail();
        if (config.sdkInitCallback != null) {
            new CallbackRunnable(config.sdkInitCallback, CallbackRunnable.FAILED, code, message).execute();
        }
    }

    public static boolean isLoading() {
        return isLoading;
    }

    public static boolean isReady() {
        return isReady;
    }

    /**
     * config and config.params must be non-null, because they are read before any check. A missing
     * application or an empty appId fails at once, before the loading guard.
     */
    public static void init(DouyinBroadcastConfig config) {
        if (config.application == null || config.params.appId == null || config.params.appId.isEmpty()) {
            onFailed(config, 0, "application or appId is null");
            return;
        }

        if (config.params.isDebug) {
            DYLogger.openDebugMode();
        }

        DSTools.init(config.application);

        // Logging setup and DSTools.init run again on a repeated call, but the plugin work is
        // skipped while a load is running. That second call gets no report of its own.
        if (isLoading) {
            return;
        }

        isLoading = true;

        BroadcastApiServiceManager.init();

        DouyinBroadcastParams broadcastParams = config.params;
        // Both tags get the same fixed value.
        ZeusPlatformUtils.addCustomTag("host_version_name", String.valueOf(1313));
        ZeusPlatformUtils.addCustomTag("host_version_code", String.valueOf(1313));

        // init zeus plugin
        boolean late = broadcastParams.autoFetchPlugin;
        // When Zeus is already initialized, it is not set up again, and a network fetch has to be
        // asked for explicitly.
        if (!ZeusPlatformUtils.hasInitZeus) {   // 若未初始化，则合并初始化
            ZeusPlatformUtils.initZeus(config.application, late, BROADCAST_PLUGIN_PACKAGE_NAME);
        } else {
            if (late) { // 延迟拉取显式调用
                ZeusPlatformUtils.fetchPlugin(BROADCAST_PLUGIN_PACKAGE_NAME);
            }
        }

        PluginInitCallbackImpl pluginInitCallback = new PluginInitCallbackImpl(config);
        // With autoFetchPlugin the plugin comes from the network. Without an active connected
        // network the attempt fails at once with code 1 instead of waiting.
        if (late) { // 延迟拉取插件
            // 判断是否Connected
            ConnectivityManager connectivityManager = (ConnectivityManager) config.application.getSystemService(
                Context.CONNECTIVITY_SERVICE);
            NetworkInfo nf = null;
            if (connectivityManager != null) {
                nf = connectivityManager.getActiveNetworkInfo();
            }
            if (nf != null && nf.isConnected()) {
                onUpdate(config, pluginInitCallback.codeOffset, "on plugin fetch..");
                ZeusPlatformUtils.checkPluginState(BROADCAST_PLUGIN_PACKAGE_NAME, pluginInitCallback);
            } else {
                onFailed(config, 1, "autoFetchPlugin:false");
            }
        } else {
            onUpdate(config, pluginInitCallback.codeOffset, "on plugin load..");
            // Otherwise the plugin is loaded from broadcastParams.pluginPath. The start of either
            // branch is reported with code 1000.
            ZeusPlatformUtils.checkLocalPluginState(BROADCAST_PLUGIN_PACKAGE_NAME, broadcastParams.pluginPath, pluginInitCallback);
        }
    }

    /**
     * 插件加载回调
     */
    private static class PluginInitCallbackImpl implements PluginInitCallback, Runnable {
        @SuppressWarnings("NullableProblems")
        private final DouyinBroadcastConfig config;
        /**
         * Plugin-stage codes: progress is reported as 1000, a failed plugin load as 1003, and a
         * missing IBroadcastApi as 1004.
         */
        private final int codeOffset = 1000;

        /**
         * Static, so every init attempt queues parameter setup on the same single thread.
         */
        private static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor(new DefaultThreadFactory());

        private PluginInitCallbackImpl(DouyinBroadcastConfig config) {
            this.config = config;
        }

        /**
         * 插件加载成功，随后在工作线程中初始化参数
         */
        @Override
        public void onPluginInitSuccess() {
            onUpdate(config, codeOffset, "on plugin init finished");

            // Runs run() on the worker thread instead of the thread the plugin result arrived on.
            sExecutor.execute(this);
        }

        @Override
        public void onPluginInitFailed(String reason) {
            onFailed(config, codeOffset + 3, reason);
        }

        @Override
        public void run() {
            onUpdate(config, codeOffset, "start init params");

            // A null result here means the plugin exposed no implementation, and it is reported as
            // failure 1004.
            IBroadcastApi broadcastApi = BroadcastApiServiceManager.getBroadcastApi();
            if (broadcastApi != null) {
                // prepare gets the ParamsInitCallback before init is called. That callback is the
                // only path to DouyinBroadcastInit.onSuccess, so the flow can only finish
                // successfully through it.
                config.prepare(new ParamsInitCallback(config));
                broadcastApi.init(config.params, config.callbackMap);
            } else {
                onFailed(config, codeOffset + 4, "IBroadcastApi");
            }
        }

        /** 默认线程工厂 */
        private static class DefaultThreadFactory implements ThreadFactory {
            private final ThreadGroup group;
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            private DefaultThreadFactory() {
                group = new ThreadGroup("tob_douyin_broadcast_group");
            }

            @Override
            public Thread newThread(Runnable r) {
                // Names are numbered from 1, so the first thread ends in "init1".
                String threadName = "tob_douyin_broadcast_thread_init" + threadNumber.getAndIncrement();
                // A stack size of 0 leaves the stack size to the platform default.
                final Thread t = new Thread(group, r, threadName, 0);
                // The new thread is always non-daemon and at maximum priority, whatever the
                // settings of the thread that created it.
                if (t.isDaemon()) {
                    t.setDaemon(false);
                }
                if (t.getPriority() != Thread.MAX_PRIORITY) {
                    t.setPriority(Thread.MAX_PRIORITY);
                }
                return t;
            }
        }
    }

    /**
     * 参数初始化回调
     */
    private static class ParamsInitCallback extends DouyinBroadcastCallback {
        @SuppressWarnings("NullableProblems") private final DouyinBroadcastConfig config;
        /**
         * Added to every code from the parameter stage, so a failure code 5 is reported as 2005.
         */
        private final int codeOffset = 2000;

        private ParamsInitCallback(DouyinBroadcastConfig config) {
            this.config = config;
        }

        @Override
        public void onSuccess() {
            DouyinBroadcastInit.onSuccess(config);
        }

        @Override
        public void onFailed(int code, String message) {
            DouyinBroadcastInit.onFailed(config, code + codeOffset, message);
        }

        @Override
        public void onUpdate(int code, String message) {
            DouyinBroadcastInit.onUpdate(config, code + codeOffset, message);
        }
    }

    private static class CallbackRunnable implements Runnable {
        public static final int SUCCESS = 0;
        public static final int FAILED  = 1;
        public static final int UPDATE  = 2;
        private final int type;
        private final int code;
        private final String message;
        private final DouyinBroadcastCallback callback;

        public CallbackRunnable(DouyinBroadcastCallback callback, int type, int code, String message) {
            this.callback = callback;
            this.type = type;
            this.code = code;
            this.message = message;
        }

        public void execute() {
            // On the main thread the callback runs at once. From any other thread it is posted to
            // the main handler, so the caller always gets it on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                run();
            } else {
                DSTools.getMainHandler().post(this);
            }
        }

        @Override
        public void run() {
            if (type == SUCCESS) {
                callback.onSuccess();
            } else if (type == FAILED) {
                callback.onFailed(code, message);
            } else {
                // Success and failure are always delivered. A posted update checks isLoading only
                // when it runs, so it is dropped if success or failure has run first.
                if (isLoading)
                    callback.onUpdate(code, message);
            }
        }
    }
}
