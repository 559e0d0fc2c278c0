package com.tencent.estvbc.host.flowTaskLib;

/**
 * Builds a task flow over one shared data object and starts it, once.
 */
public class FlowTaskExecutor<T> {
    private final FlowTaskDispatcher<T> dispatcher;

    public FlowTaskExecutor(T data) {
        dispatcher = new FlowTaskDispatcher<T>(data);
    }

    public FlowTaskExecutor<T> addTask(FlowRecord record) {
        dispatcher.addRecord(record);
        return this;
    }

    public void start(FlowTaskResult<T> result) {
        dispatcher.doDispatch(result);
    }
}
