package com.tencent.estv.shadow.dynamic.host;

import android.view.View;

import java.util.Map;

/**
 * Stand-in for the plugin framework (outside this project): how a plugin manager reports an entry.
 */
public interface EnterCallback {
    void onShowLoadingView(View view);

    void onCloseLoadingView();

    void onEnterComplete();

    void onEnterError(String message);

    void onLoadComplete(Map<String, Object> result);
}
