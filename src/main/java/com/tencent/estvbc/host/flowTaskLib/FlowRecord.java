package com.tencent.estvbc.host.flowTaskLib;

/**
 * One step of a task flow: a single task or a group of tasks.
 */
public interface FlowRecord {
    FlowRecordType getTaskType();
}
