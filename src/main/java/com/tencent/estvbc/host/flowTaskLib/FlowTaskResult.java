package com.tencent.estvbc.host.flowTaskLib;

/**
 * The end of a task flow, on the main thread.
 */
public interface FlowTaskResult<T> {
    void onResult(T data);

    void onError(int errCode, String msg);

    enum ErrCode {
        ERRCODE_SHADOW_PREPARE_FAILED(1001),
        ERRCODE_PLUGIN_RESOURCE_FAILED(1004),
        ERRCODE_PLUGIN_PRELOAD_FAILED(1005);

        private final int value;

        ErrCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
