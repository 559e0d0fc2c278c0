package app.callback;

/**
 * App的事件通知接口
 */
public interface EventCallback {

    /**
     * 事件发生
     */
    void onEvent(
            String eventId,
            int what,
            String body,
            boolean isHttpDns,
            Object other
    );
}
