/*
 * Loads the script modules into the JS engine and relays engine traffic to a listener. loadVM
 * registers callbacks on the MSDKJSEngine singleton. When the engine reports RUNNING, loadModules
 * lists the asset entries under "msdkpix", loads a matching native library for each one, records
 * plugin names and hands the module list to MSDKPIXHotUpdateManager. When the hot update
 * completes, the core script runs first, then the other scripts, then the verifier. When the
 * engine posts the finish marker, completion is signalled and messages queued by sendAsyncMessage
 * are flushed.
 */
package com.syrotro.gcloud.msdk.pixui.core.vm;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pixui.core.engine.MSDKJSEngine;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXMessageUtils;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKWare;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MSDKScriptVMManager {
    /**
     * Holds messages sent before MSDKPIXInit reports the libraries loaded, in FIFO order.
     * sendCacheMessage drains it once the finish marker arrives, and the concurrent queue lets
     * senders offer while that drain polls.
     */
    static private ConcurrentLinkedQueue<String> cacheMsssage = new ConcurrentLinkedQueue<>();
    static private final String MODULE_DIR = "msdkpix";

    static private final String MODULE_CORE = "MSDKPIXCore";
    private static final String CHANNEL_CORE = "core";
    /**
     * onMessage compares this exact text with equals. Any other message is forwarded to the
     * listener instead of running the finish sequence.
     */
    private static final String MODULE_LOAD_FINISH_MAGIC = "All msdk js are loaded";

    /**
     * Builds the module list with MSDKPIXCore first, followed by every asset entry under msdkpix
     * in listing order. An error listing the assets is logged, and hotUpdate still runs with only
     * the core entry.
     */
    static private void loadModules() {
        AssetManager mgr = MSDKPlatform.getApp().getAssets();
        long start = System.currentTimeMillis();
        // Scanning the native library directory once here means each module needs only a lookup in
        // this list, not another directory listing.
        final ArrayList<String> arrayList = scanSoFiles();
        long cost = System.currentTimeMillis() - start;
        Log.d("MSDKPIX", "loadModules: scan cost " + cost + " ms");
        ArrayList<String> modules = new ArrayList<String>();
        // Core is added before the loop, and the loop skips its asset entry, so hotUpdate always
        // receives it at index 0 whatever order the assets are listed in.
        modules.add(MODULE_CORE);
        // 拼接所有游戏插件名
        StringBuilder allPlugins = new StringBuilder();
        try {
            String[] files = mgr.list(MODULE_DIR);
            if (files != null) {
                for (String path : files) {
                    if (MODULE_CORE.equals(path)) {
                        continue;
                    }
                    // core is always on first place
                    try {
                        // A failure here is caught per module. The entry is still added to modules
                        // below even if no native library matched it.
                        loadSoFile(arrayList, path);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    modules.add(path);

                    // 提取模块名
                    try {
                        // Plugin names are the text after "MSDKPIX", which is 7 characters long.
                        // For example, entries "MSDKPIXPay" and "MSDKPIXMap" give "Pay,Map". An
                        // entry exactly "MSDKPIX", or one without the prefix, adds nothing.
                        int index = path.lastIndexOf("/");
                        if (index != -1) {
                            path = path.substring(index + 1);
                        }
                        if (path.startsWith("MSDKPIX")) {
                            String js = path.substring(7);
                            if (!TextUtils.isEmpty(js)) {
                                if (!TextUtils.isEmpty(allPlugins)) {
                                    allPlugins.append(",");
                                }
                                allPlugins.append(js);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Stored only when the asset listing returned non-null. Modules without the prefix
                // are loaded but not named here.
                MSDKWare.set("all_plugins", allPlugins.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MSDKPIXHotUpdateManager.hotUpdate(modules);
    }

    /**
     * Builds "lib" + name + ".so" and compares it case-insensitively with the scanned names. It
     * then strips 3 characters from each end of the scanned name, keeping its casing, to get the
     * name System.loadLibrary expects. For example, "MSDKPIXPay" matches "libMSDKPIXPay.so", which
     * loads "MSDKPIXPay". UnsatisfiedLinkError is an Error, not an Exception, so it is caught
     * explicitly and only logged.
     */
    private static void loadSoFile(final ArrayList<String> soFilesArray, String soFileNameWithoutExt) {
        try {
            String soFileNameWithExt = "lib" + soFileNameWithoutExt + ".so";  // 添加前缀和后缀

            for (String soFileName : soFilesArray) {
                if (soFileName.equalsIgnoreCase(soFileNameWithExt)) {
                    soFileName = soFileName.substring(3, soFileName.length() - 3);  // 移除前缀和后缀
                    Log.i("MSDKPIX", "Loading .so file : " + soFileName);
                    System.loadLibrary(soFileName);
                    return;  // 加载成功后直接返回
                }
            }

            Log.e("MSDKPIX", "SO file not found in the array: " + soFileNameWithExt);  // 未找到对应的so文件
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e("MSDKPIX", "Error loading .so file for path: " + soFileNameWithoutExt, e);  // 错误处理
        }
    }


    /**
     * Registers every engine callback. The status listener must be registered before the engine
     * reaches RUNNING, or loadModules is never triggered from it.
     */
    static private void loadVM(final IMSDKVMListener listener) {

        MSDKJSEngine.getInstance().addOnMessageListener(new MSDKJSEngine.OnMessageListener() {
            @Override
            public void onMessage(final String message) {
                // Order matters here: mark the Java libraries loaded, send the verify message,
                // post success to the main thread, run the pending init callbacks, and only then
                // flush the cached messages. The return keeps the marker itself from reaching the
                // listener.
                if (MODULE_LOAD_FINISH_MAGIC.equals(message)) {
                    MSDKPIXInit.jsDidLoadExtJavaLib();
                    // 所有模块加载完成后发送验证消息
                    MSDKPIXMessageUtils.sendMsgToJs("", "MSDKPIXVerify", null);
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onVmInitComplete(true, "success");
                            }
                        }
                    });
                    MSDKPIXInit.executeCallbacks();
                    sendCacheMessage();
                    return;
                }

                // Every other engine message is posted to the main thread before it reaches the
                // listener, so listener callbacks never run on the engine's thread.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onReceiveMessage(message);
                        }
                    }
                });

            }
        });
        MSDKJSEngine.getInstance().addOnErrorListener(new MSDKJSEngine.OnErrorListener() {
            @Override
            public void onError(int errCode, String errmsg) {
                MSDKLog.e("", String.format("OnJSErr, retCode: %d, msg: %s", errCode, errmsg));
            }
        });

        MSDKJSEngine.getInstance().addOnLogListener(new MSDKJSEngine.OnLogListener() {
            @Override
            public void onLog(int type, String msg) {
                // type is used as an index into LogType.values(), so it must be a valid ordinal.
                // Warnings and errors go to the error log, and every other type goes to the debug
                // log.
                MSDKJSEngine.LogType logType = MSDKJSEngine.LogType.values()[type];
                switch (logType) {
                    case TYPE_WARN:
                    case TYPE_ERROR:
                        MSDKLog.e("", String.format("MSDKPIX [%d]: %s", type, msg));
                        break;
                    default:
                        MSDKLog.d("", String.format("MSDKPIX [%d]: %s", type, msg));
                        break;
                }
            }
        });


        MSDKJSEngine.getInstance().addOnStatusChangeListener(new MSDKJSEngine.OnStatusChangeListener() {
            @Override
            public void onStatusChange(int status) {

                // status is likewise an EngineStatus ordinal. RUNNING loads the modules, STOPPING
                // unloads the Java libraries, and every other status is ignored.
                MSDKJSEngine.EngineStatus engineStatus = MSDKJSEngine.EngineStatus.values()[status];
                switch (engineStatus) {
                    case RUNNING:

                        loadModules();
                        break;
                    case STOPPING:
                        MSDKPIXInit.jsDidUnLoadExtJavaLib();
                }
            }
        });

        MSDKPIXHotUpdateManager.setOnHotUpdateListener(new MSDKPIXHotUpdateManager.OnHotUpdateListener() {
            @Override
            public void onComplete(HashMap<String, String> files) {

                // 先加载 core
                String coreJS = files.get(CHANNEL_CORE);
                if (!TextUtils.isEmpty(coreJS)) {
                    MSDKJSEngine.getInstance().doFile(coreJS);
                    // The remaining scripts run in HashMap iteration order, which is unspecified.
                    // Only core is guaranteed to run first.
                    Iterator<Map.Entry<String, String>> it = files.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        String key = entry.getKey();
                        if (TextUtils.equals(CHANNEL_CORE, key)) {
                            continue; // core already.
                        }
                        String val = entry.getValue();
                        MSDKJSEngine.getInstance().doFile(val);
                    }
                    // The verifier runs after every module script.
                    MSDKJSEngine.getInstance().doFile("assets://verifier");
                }
            }
        });

    }

    /**
     * Returns bare file names, not paths, of the .so files in the app's native library directory.
     * The list is empty when there is no activity, the path is blank, the path is not a directory,
     * or an exception occurs.
     */
    private static ArrayList<String> scanSoFiles() {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            if (MSDKPlatform.getActivity() == null) {
                return arrayList;
            }
            String nativeLibraryDir = MSDKPlatform.getActivity().getApplicationInfo().nativeLibraryDir;

            // 检查路径是否存在或为空
            if (nativeLibraryDir == null || nativeLibraryDir.trim().isEmpty()) {
                return arrayList;
            }

            File nativeLibraryDirFile = new File(nativeLibraryDir);
            if (nativeLibraryDirFile.exists() && nativeLibraryDirFile.isDirectory()) {
                // 过滤仅以 .so 结尾的文件
                File[] soFiles = nativeLibraryDirFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        try {
                            return pathname.getName().endsWith(".so");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                });
                if (null != soFiles) {
                    for (File soFile : soFiles) {
                        arrayList.add(soFile.getName());
                    }
                }

            } else {
                return arrayList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Queues the message until MSDKPIXInit reports the libraries loaded, and sends it directly
     * after that. Either way, the engine is then started whenever its status is not UNINITIALIZED.
     */
    static public void sendAsyncMessage(String message) {
        if (!MSDKPIXInit.isLoadLibDone()) {
            cacheMsssage.offer(message);
        } else {
            MSDKJSEngine.getInstance().sendMessage(message);
        }
        if (MSDKJSEngine.getInstance().getEngineStatus() != MSDKJSEngine.EngineStatus.UNINITIALIZED) {
            MSDKJSEngine.getInstance().start();
        }
    }

    /**
     * Drains until poll returns null, so messages offered during the drain are sent too, in
     * arrival order.
     */
    static private void sendCacheMessage() {
        while (true) {
            String message = cacheMsssage.poll();
            if (null == message) {
                break;
            }
            MSDKJSEngine.getInstance().sendMessage(message);
        }
    }
}
