/*
 * Prepares the current process for the plugin runtime once, as one step of a FlowTask chain over
 * InitData. process() first gives WebView a per-process data directory on Android P and later, and
 * clears a WebView lock file that cannot be locked. It then installs the Android log logger
 * factory and, when the "should_recovery_switch" switch is on, recovers DynamicRuntime in a
 * process whose name ends with ":estPlugin". A static flag makes every later run in the same
 * process go straight to dispatcher.next(). Any exception other than IllegalStateException stops
 * the chain through dispatcher.error().
 */
package com.tencent.estvbc.manager.flowtask;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.estv.shadow.core.common.LoggerFactory;
import com.tencent.estv.shadow.dynamic.host.DynamicRuntime;
import com.tencent.estvbc.host.flowTaskLib.FlowTask;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskResult;
import com.tencent.estvbc.host.utils.AndroidLogLoggerFactory;
import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.utils.ESTUtil;
import com.tencent.estvbc.utils.L;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.List;

public class ShadowPrepareTask extends FlowTask<InitData> {
    private static final String TAG = "ShadowPrepareTask";
    private Context mContext;
    /**
     * Static, so it is shared by every instance in the process. It is set only on the success path
     * and after an IllegalStateException, so a run that ended in dispatcher.error() is retried in
     * full the next time.
     */
    private static boolean initialized = false;
    public ShadowPrepareTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        if (initialized) {
            dispatcher.next();
            return;
        }

        try {
            setWebViewDataDirectorySuffix(mContext);
            LoggerFactory.setILoggerFactory(new AndroidLogLoggerFactory());
            if (ESTUtil.getSwitch(initData.authInfo, "should_recovery_switch")) {
                L.d(TAG, "should check recovery");
                checkRecoveryRuntime(mContext);
            }
            initialized = true;
            dispatcher.next();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            L.e(TAG, "webview suffix set error : " + e.getMessage());
            LoggerFactory.setILoggerFactory(new AndroidLogLoggerFactory());
            initialized = true;
            dispatcher.next();
        } catch (Exception ex) {
            ex.printStackTrace();
            dispatcher.error(FlowTaskResult.ErrCode.ERRCODE_SHADOW_PREPARE_FAILED.getValue(), "ShadowInitTask error");
        }
    }

    public static void checkRecoveryRuntime(Context context) {
        if (isProcess(context, ":estPlugin")) {
            DynamicRuntime.recoveryRuntime(context);
        }
    }

    private static void createFile(File file, boolean success) {
        try {
            if (success && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds this process's name by matching its pid among the running app processes; returns an
     * empty string when the list is null, when no entry matches or when the lookup throws.
     */
    private static String getProcessName(Context context) {
        String currentProcess = "";
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        currentProcess = process.processName;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            L.e(TAG, "getProcessName error : " + ex.getMessage());
        }
        return currentProcess;
    }

    /**
     * Uses the same pid lookup as getProcessName but without its try block, so exceptions reach
     * the caller. With no matching entry the name stays empty and only an empty suffix would
     * match.
     */
    private static boolean isProcess(Context context, String suffix) {
        String currentProcess = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : mActivityManager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                currentProcess = process.processName;
                break;
            }
        }
        return currentProcess.endsWith(suffix);
    }

    /**
     * Android P WebView setDataDirectorySuffix
     */
    private static void setWebViewDataDirectorySuffix(Context context) {
        // WebView.setDataDirectorySuffix exists only from API 28, so older versions skip both the
        // suffix and the lock check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            String currentProcess = getProcessName(context);
            String packageName = context.getPackageName();
            String suffix = "";
            // The main process, whose name equals the package name, keeps the default directory
            // and an empty suffix. Any other process gets its own: process "pkg:estPlugin" yields
            // suffix "_pkg:estPlugin" and the directory app_webview_pkg:estPlugin.
            if(!TextUtils.equals(packageName, currentProcess)){
                L.d(TAG, "currentProcess = " + currentProcess + ", currentPackageName = " + packageName);
                if (TextUtils.isEmpty(currentProcess)) {
                    currentProcess = context.getPackageName();
                }
                WebView.setDataDirectorySuffix(currentProcess);
                suffix = "_" + currentProcess;
            }
            tryLockOrRecreateFile(context, suffix);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @TargetApi(28)
    private static void tryLockOrRecreateFile(Context context, String suffix) {
        // Only an existing lock file is handled; a missing one is left alone.
        String filePath = context.getDataDir().getAbsolutePath() + File.separator + "app_webview" + suffix + File.separator + "webview_data.lock";
        File file = new File(filePath);
        if (file.exists()) {
            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                // tryLock returns null when another program holds the lock; the file is then
                // deleted and, only if the deletion worked, recreated empty.
                FileLock fileLock = randomAccessFile.getChannel().tryLock();
                if (fileLock != null) {
                    fileLock.close();
                } else {
                    // 锁住无效删除文件重建
                    boolean success = file.delete();
                    createFile(file, success);
                }
                randomAccessFile.close();
            } catch (Exception ex) {
                // When opening or locking throws, the file is likewise deleted if still present,
                // and recreated only after a successful delete.
                ex.printStackTrace();
                boolean success = false;

                if (file.exists()) {
                    // 锁不住文件删除文件重建
                    success = file.delete();
                }
                createFile(file, success);
            }
        }
    }
}
