package com.tencent.estvbc.host.flowTaskLib;

/**
 * A step that calls dispatcher.next() when it is done, or dispatcher.error() when it fails.
 */
public abstract class FlowTask<T> implements FlowRecord {

    public abstract void process(T data, FlowTaskDispatcher<T> dispatcher);

    @Override
    public FlowRecordType getTaskType() {
        return FlowRecordType.FLOW_RECORD_TYPE_TASK;
    }
}
