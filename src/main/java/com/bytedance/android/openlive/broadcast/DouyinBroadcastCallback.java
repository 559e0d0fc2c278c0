/*
 * Concrete class with empty hooks, so callers subclass it and override only the outcomes they
 * need.
 */
package com.bytedance.android.openlive.broadcast;

/**
 * The answer to an SDK call; override the hooks that are needed.
 */
public class DouyinBroadcastCallback {
    public void onSuccess() {
    }

    public void onFailed(int code, String message) {
    }

    public void onUpdate(int code, String message) {
    }
}
