package com.tencent.estvbc.host.flowTaskLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks that run side by side; the flow goes on once each of them has called next().
 */
public class FlowMultiTask<T> implements FlowRecord {
    private final List<FlowTask<T>> tasks = new ArrayList<FlowTask<T>>();

    public FlowMultiTask<T> add(FlowTask<T> task) {
        tasks.add(task);
        return this;
    }

    public List<FlowTask<T>> getFlowRecords() {
        return tasks;
    }

    public void process(T data, FlowTaskDispatcher<T> dispatcher) {
        for (FlowTask<T> task : tasks) {
            task.process(data, dispatcher);
        }
    }

    @Override
    public FlowRecordType getTaskType() {
        return FlowRecordType.FLOW_RECORD_TYPE_MULTI_TASK;
    }
}
