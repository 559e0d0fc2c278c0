/*
 * Base class the host extends to serve plugin requests. handle gets an action name, data and the
 * callback to answer through, and does nothing unless overridden.
 */
package com.bytedance.android.openlive.broadcast;

/**
 * What the host does for the plugin on request; the plugin answers through a Callback.
 */
public abstract class DouyinBroadcastDelegate {

    public void handle(String action, Object data, Callback callback) {
    }

    /**
     * The overloads let an answer carry a code, data, a message, a combination of these, or
     * nothing.
     */
    public interface Callback {
        void onSuccess();

        void onSuccess(int code, Object data);

        void onSuccess(Object data);

        void onSuccess(int code, String message);

        void onSuccess(String message);

        void onFailed(int code, String message);

        void onFailed(String message);
    }
}
