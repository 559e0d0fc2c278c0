/*
 * Starts the SDK's init. It marks the state as initializing, hands the host caller and local
 * switches to PluginDataHolder, and takes an optional service address from the manifest. Then it
 * runs five FlowTasks in turn through one FlowTaskExecutor over the shared InitData. Each task
 * stores its answer before it calls dispatcher.next(), or it reports a failure with
 * dispatcher.error(). The auth answer supplies the plugin_url that the resource step may download,
 * and the resource step supplies the zip file that the preload step opens.
 */
package com.tencent.estvbc.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;
import com.tencent.estvbc.BcConstants;
import com.tencent.estvbc.host.Shadow;
import com.tencent.estvbc.host.flowTaskLib.FlowTask;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskExecutor;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskResult;
import com.tencent.estvbc.httprequest.AuthRequest;
import com.tencent.estvbc.httprequest.BaseRequest;
import com.tencent.estvbc.httprequest.BaseResult;
import com.tencent.estvbc.httprequest.TabListRequest;
import com.tencent.estvbc.manager.flowtask.ShadowPrepareTask;
import com.tencent.estvbc.shadow.common.AuthBean;
import com.tencent.estvbc.shadow.common.PluginDataHolder;
import com.tencent.estvbc.shadow.common.TabConfigBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * The SDK's init flow: the signed auth request, the tab list, the plugin runtime, the plugin file
 * by its resource mode, and the plugin's preload. The auth answer comes first, because the runtime
 * step reads its switches.
 */
public class InitStarter {
    /** Manifest meta-data naming the broadcast service's address. */
    public static final String META_HTTP_HOST = "com.tencent.estvbc.HTTP_HOST";
    /**
     * The plugin zip's name, both in the app's assets and in its files directory, where a copied
     * or downloaded plugin is written.
     */
    private static final String PLUGIN_FILE = "estvbc-plugin.zip";

    public static void start(Context context, FlowTaskResult<InitData> result) {
        InitState.curState = InitState.INITIALIZING;
        PluginDataHolder.getInstance().hostCaller = new HostCaller();
        // Takes the reference that localSwitch holds now; if InitData gets a new bean later,
        // PluginDataHolder keeps the old one, or null.
        PluginDataHolder.getInstance().localSwitch = InitData.getInstance().localSwitch;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without the meta-data key, BaseRequest.HTTP_HOST keeps its default. The key must be
            // read before the first task, because the requests and the plugin download read the
            // host.
            if (info.metaData != null && info.metaData.getString(META_HTTP_HOST) != null) {
                BaseRequest.HTTP_HOST = info.metaData.getString(META_HTTP_HOST);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        // Order matters: PluginResourceTask reads authInfo's plugin_url in download mode, and
        // PreloadTask needs the pluginZipFile that PluginResourceTask sets.
        new FlowTaskExecutor<InitData>(InitData.getInstance())
                .addTask(new AuthTask())
                .addTask(new TabListTask())
                .addTask(new ShadowPrepareTask(context))
                .addTask(new PluginResourceTask(context))
                .addTask(new PreloadTask(context))
                .start(result);
    }

    private static class AuthTask extends FlowTask<InitData> {
        @Override
        public void process(final InitData initData, final FlowTaskDispatcher<InitData> dispatcher) {
            new AuthRequest().request(new BaseResult<AuthBean>() {
                @Override
                public void onResult(AuthBean authBean) {
                    initData.authInfo = authBean;
                    PluginDataHolder.getInstance().authBean = authBean;
                    // A reply without app_config leaves appConfig null.
                    PluginDataHolder.getInstance().appConfig = authBean.config_key.get("app_config");
                    // This runs only after the answer is stored, so later tasks find authInfo and
                    // the holder's auth data set.
                    dispatcher.next();
                }

                @Override
                public void onError(int code, String msg) {
                    dispatcher.error(code, msg);
                }
            });
        }
    }

    private static class TabListTask extends FlowTask<InitData> {
        @Override
        public void process(InitData initData, final FlowTaskDispatcher<InitData> dispatcher) {
            new TabListRequest().request(new BaseResult<TabConfigBean>() {
                @Override
                public void onResult(TabConfigBean tabConfigBean) {
                    PluginDataHolder.getInstance().tabConfigBean = tabConfigBean;
                    dispatcher.next();
                }

                @Override
                public void onError(int code, String msg) {
                    dispatcher.error(code, msg);
                }
            });
        }
    }

    /**
     * The plugin file: downloaded from the auth answer's plugin_url, copied from the app's assets,
     * or the game's own file, by the init params' resource mode.
     */
    private static class PluginResourceTask extends FlowTask<InitData> {
        private final Context context;

        PluginResourceTask(Context context) {
            this.context = context;
        }

        @Override
        public void process(final InitData initData, final FlowTaskDispatcher<InitData> dispatcher) {
            // Runs on its own thread because the file copy and the download block; next() and
            // error() are then called from that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File zip;
                        // There are three modes. FROM_GAME uses the game's own path as it is,
                        // FROM_ASSETS copies the bundled zip, and any other value downloads the
                        // zip.
                        int mode = initData.initParamBean.resourceMode;
                        if (mode == BcConstants.ResourceMode.FROM_GAME) {
                            zip = new File(initData.initParamBean.pluginPath);
                        } else {
                            zip = new File(context.getFilesDir(), PLUGIN_FILE);
                            InputStream in = mode == BcConstants.ResourceMode.FROM_ASSETS
                                    ? context.getAssets().open(PLUGIN_FILE)
                                    : new URL(new URL(BaseRequest.HTTP_HOST), initData.authInfo.config_key.get("plugin_url")).openStream();
                            try {
                                // REPLACE_EXISTING overwrites a zip left from an earlier run, and
                                // the finally closes the stream even when the copy fails.
                                Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            } finally {
                                in.close();
                            }
                        }
                        // Catches a FROM_GAME path that names nothing or names a directory; the
                        // exception goes to the catch below like any other failure.
                        if (!zip.isFile()) {
                            throw new IllegalStateException("no plugin file at " + zip);
                        }
                        initData.pluginZipFile = zip;
                        dispatcher.next();
                    } catch (Exception e) {
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of passing null on.
                        dispatcher.error(FlowTaskResult.ErrCode.ERRCODE_PLUGIN_RESOURCE_FAILED.getValue(), String.valueOf(e.getMessage()));
                    }
                }
            }, "bcsdk_plugin_resource").start();
        }
    }

    private static class PreloadTask extends FlowTask<InitData> {
        private final Context context;

        PreloadTask(Context context) {
            this.context = context;
        }

        @Override
        public void process(final InitData initData, final FlowTaskDispatcher<InitData> dispatcher) {
            // The loading-view callbacks do nothing here; only onEnterComplete or onEnterError
            // ends this step.
            Shadow.preload(context, initData.pluginZipFile, new EnterCallback() {
                @Override
                public void onShowLoadingView(View view) {
                }

                @Override
                public void onCloseLoadingView() {
                }

                @Override
                public void onEnterComplete() {
                    dispatcher.next();
                }

                @Override
                public void onEnterError(String message) {
                    dispatcher.error(FlowTaskResult.ErrCode.ERRCODE_PLUGIN_PRELOAD_FAILED.getValue(), message);
                }

                @Override
                public void onLoadComplete(Map<String, Object> result) {
                    // libraryDir is read from the load result under the key "libraryDir". A
                    // missing key leaves it null, and a value of another type throws
                    // ClassCastException.
                    initData.libraryDir = (File) result.get("libraryDir");
                }
            });
        }
    }
}
