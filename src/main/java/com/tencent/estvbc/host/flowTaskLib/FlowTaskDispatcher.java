/*
 * Runs a list of FlowRecord steps one after another on shared input data and reports the outcome
 * on the main thread. Records are added with addRecord, and then doDispatch starts the first one.
 * Each step drives the flow itself: it calls next to advance, error to report a failure, or
 * interrupt to finish early with other data. A multi-task step sets a countdown, so the flow
 * advances only after next has been called once per child record.
 */
package com.tencent.estvbc.host.flowTaskLib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务流控制器
 */
public class FlowTaskDispatcher<T> {

    private final static String TAG = "bcsdk_FlowTask";

    /**
     * Created on the first post and bound to the main looper, so result and error callbacks run on
     * the main thread whichever thread a task calls from.
     */
    private Handler mHandler;

    private final T mInitData;
    private final List<FlowRecord> mRecordList = new ArrayList<>();
    /**
     * A value of -1 means the flow has not started, which doDispatch checks to allow a single
     * start. doTask increments before reading, so the first step is index 0.
     */
    private int mRecordIndex = -1;
    private FlowTaskResult<T> mTaskResult;

    // 多任务计数。
    private int mMultiCount = 0;

    public FlowTaskDispatcher(T initData) {
        mInitData = initData;
    }


    private void postMainHandler(Runnable runnable) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(runnable);
    }

    /**
     * 执行单个任务
     */
    private void doTask() {
        // Past the last record the flow ends, and onResult receives the original init data. An
        // empty list ends on the first call.
        mRecordIndex++;
        if (mRecordIndex >= mRecordList.size()) {
            Log.e(TAG, "执行结束");
            if (mTaskResult != null) {
                postMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        mTaskResult.onResult(mInitData);
                    }
                });
            }
            return;
        }

        // 执行
        FlowRecord flowRecord = mRecordList.get(mRecordIndex);
        switch (flowRecord.getTaskType()) {
            case FLOW_RECORD_TYPE_TASK:
                FlowTask<T> flowTask = (FlowTask) flowRecord;
                flowTask.process(mInitData, this);
                break;
            case FLOW_RECORD_TYPE_MULTI_TASK:
                FlowMultiTask<T> flowMultiTask = (FlowMultiTask) flowRecord;
                // For example, a multi-task with 3 child records sets the count to 3. next must
                // then be called 3 times, counting down 2, 1, 0, before the following record runs.
                mMultiCount = flowMultiTask.getFlowRecords().size();
                flowMultiTask.process(mInitData, this);
                break;
        }
    }

    /**
     * 添加一条执行记录。
     */
    void addRecord(FlowRecord flowRecord) {
        mRecordList.add(flowRecord);
    }

    /**
     * 执行分发(只能触发执行一次)
     */
    void doDispatch(FlowTaskResult<T> taskResult) {
        if (mRecordIndex != -1) {
            throw new IllegalStateException("The FlowTaskExecutor only start once");
        }
        Log.e(TAG, String.format("doDispatch，record数量: %d", mRecordList.size()));
        mTaskResult = taskResult;
        doTask();
    }

    /**
     * 执行异常，运行所有Task自行返回。
     *
     * @param errCode error code
     * @param errMsg  error msg
     */
    public void error(final int errCode, final String errMsg) {
        // Only reports the error; the index does not move, so no later record runs unless next is
        // called again.
        Log.e(TAG, "执行异常, code:" + errCode + ", msg : " + errMsg);
        if (mTaskResult != null) {
            postMainHandler(new Runnable() {
                @Override
                public void run() {
                    mTaskResult.onError(errCode, errMsg);
                }
            });
        }
    }

    /**
     * 打断
     */
    public synchronized void interrupt(final T data) {
        // Ends the flow early with the given data instead of mInitData. Like error, it does not
        // move the index.
        if (mTaskResult != null) {
            postMainHandler(new Runnable() {
                @Override
                public void run() {
                    mTaskResult.onResult(data);
                }
            });
        }
    }

    /**
     * 执行下一项Task
     */
    public synchronized void next() {
        // 多任务模型进行计数操作。
        if (mMultiCount > 0) {
            mMultiCount--;
        }
        // A single task leaves the count at 0, so one next call advances immediately.
        if (mMultiCount == 0) {
            doTask();
        }
    }
}
