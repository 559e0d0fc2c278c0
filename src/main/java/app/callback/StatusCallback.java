package app.callback;

/**
 * App的接口返回回调。
 */
public interface StatusCallback {
    /**
     * 执行操作结果的通知事件
     * @param what
     *              执行何种操作
     * @param isOK
     *              操作是否成功
     * @param result
     *              操作结果数据
     */
    void onStatus(int what, boolean isOK, Object result);
}
