/*
 * Delivers download status changes to registered listeners on one background thread.
 * dispatchStatus converts the event into a task info on the caller's thread, then posts a runnable
 * to a handler bound to this thread's looper. The runnable logs the change, tracks each task's
 * progress in tens, copies the listener list under its lock and calls every listener from that
 * copy. The add and remove methods guard the same list, so listeners can change while dispatch is
 * running.
 */
package com.tencent.tkd.downloader.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadTaskInfo;
import com.tencent.tkd.downloader.utils.DownloadLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件下载任务状态改变回调分发器
 */

public final class DownloadCallbackDispatcher extends HandlerThread implements DownloadDispatcher {
    /**
     * 日志TAG
     */
    private static final String TAG = "TKD_DOWN::CallDispatcher";


    /**
     * 待通知的监听器列表
     */
    private final List<DownloadListener> listeners = new ArrayList<>();
    /**
     * 拷贝的监听器快照指针
     */
    private final List<DownloadListener> snapshot = new ArrayList<>();

    /**
     * 上一次进度值
     */
    private final SparseArray<Integer> progressByTask = new SparseArray<>();
    /**
     * 事件和TASKINFO的转换器
     */
    private final TaskInfoConverter converter = new TaskInfoConverterImpl();
    /**
     * 分发事件Handler
     */
    private Handler handler;

    /**
     * 单例模式
     */
    private DownloadCallbackDispatcher() {
        super("down_callback", Process.THREAD_PRIORITY_BACKGROUND);
        // start must come before getLooper, which waits until the thread has prepared its looper
        // and returns null on a thread that was never started.
        start();
        handler = new Handler(getLooper());
    }

    /**
     * 获取单例
     * @return DownLoadCallbackDispatcher
     * */
    static DownloadCallbackDispatcher getInstance() {
        return DownloadCallbackDispatcher.InstanceHolder.INSTANCE;
    }


    @Override
    public final void addListener(final DownloadListener listener) {
        synchronized (listeners) {
            // Null listeners and listeners already in the list are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private static void notifyListeners(final DownloadStatus status, DownloadTaskInfo downloadTaskInfo, final List<DownloadListener> snapshot) {
        for (DownloadListener l : snapshot) {
            l.onDownloadStatusChanged(status, downloadTaskInfo);
        }
    }

    @Override
    public final void dispatchStatus(final DownloadStatus status, final DownloadEvent event) {
        // Conversion runs on the calling thread, so the runnable only captures the finished info.
        final DownloadTaskInfo info = converter.convert(event);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (status == DownloadStatus.PROGRESS) {
                    int progress = info.progress;
                    Integer last = progressByTask.get(info.taskId);

                    // Progress is kept in buckets of ten: with a stored bucket of 3, progress 45
                    // gives 4 > 3, so it logs and stores 4, while a later 47 still gives 4 and
                    // does not log. Only the logging is throttled, and listeners still get every
                    // event.
                    if (last == null || (progress / 10) > last) {
                        DownloadLogger.log(TAG, "PROGRESS_CHANGE "
                                + "status=[" + status + "], TASK_ID="
                                + "[" + info.taskId + "], name=["
                                + info.fileName + "], progress=["
                                + progress + "]");
                        progressByTask.put(info.taskId, (progress / 10));
                    }
                } else {
                    DownloadLogger.log(TAG, "STATE_CHANGE status=" + "[" + status + "], TASK_ID=" + "[" + info.taskId + "], name="
                            + "[" + info.fileName + "]");
                    // A non-progress status drops the stored bucket, so the task's next progress
                    // event logs again.
                    progressByTask.remove(info.taskId);
                }

                synchronized (listeners) {
                    // snapshot is only touched on the handler thread, so callbacks can add or
                    // remove listeners without disturbing the loop.
                    snapshot.clear();
                    snapshot.addAll(listeners);
                }

                notifyListeners(status, info, snapshot);
            }
        };

        handler.post(runnable);
    }

    @Override
    public final void removeListener(final DownloadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 静态内部类
     * */
    static final class InstanceHolder {
        /**
         * 单例
         */
        private static DownloadCallbackDispatcher INSTANCE;


        static {
            // Runs the first time getInstance reads INSTANCE, which creates the dispatcher and
            // starts its thread.
            INSTANCE = new DownloadCallbackDispatcher();
        }
    }
}
