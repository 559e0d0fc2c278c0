package com.tencent.estvbc.host.flowTaskLib;

public enum FlowRecordType {
    FLOW_RECORD_TYPE_TASK,
    FLOW_RECORD_TYPE_MULTI_TASK
}
